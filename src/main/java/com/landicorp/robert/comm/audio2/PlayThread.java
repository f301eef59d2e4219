/*
 * Plays modulated audio on an Android AudioTrack from its own thread, streaming queued sample
 * chunks and filling gaps with a prepared silence buffer. Callers queue byte arrays, which
 * decodeToSamples turns into samples through the Modulator after 0.1 s of lead-in silence, or
 * ready samples. run drains the queue, writes each chunk in slices and, for chunks marked
 * notifyHandler, posts message 0 on success or -1 on a short write. run holds the thread's own
 * monitor and gives it up only in wait() while paused; pause() starts the track and wakes it,
 * resumePlaying() marks it paused and blocks until it waits, and stopAndJoin() ends the loop.
 */
package com.landicorp.robert.comm.audio2;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.util.Log;

import com.landicorp.robert.comm.control.CommLogger;
import com.landicorp.robert.comm.data.CommSetting;
import com.landicorp.robert.comm.encode.Modulator;

/**
 * 播放线程
 */
public class PlayThread extends Thread {

    public static final String AUDIO_LOG_TAG = "I-PlayThread.txt";
    public static final int NO_VALUE = -1;
    private static final float VOLUME_STEP = (float) 0.1;
    protected int sampleRate = 44100;//采样率
    protected int channels = 2;//通道号
    protected int bufferFrames = 3675;
    protected AudioTrack audioTrack = null;//播放器
    /**
     * Result of AudioTrack.getMinBufferSize; multiplied by channels it sets the track buffer, the
     * silence length and the largest number of samples run writes in one call.
     */
    protected int minBufferSize = 0;//缓冲区大小
    /**
     * Set by stopAndJoin; run checks it after each pause wake-up and at the top of each pass,
     * never in the middle of a write.
     */
    protected boolean stopped = false;//停止标记
    protected SyncQueue<PlayChunk> chunks = new SyncQueue<PlayChunk>();//播放队列（调制之后的数据）
    protected float leftVolume = AudioTrack.getMaxVolume();//左声道
    protected float rightVolume = AudioTrack.getMaxVolume();//右声道
    /**
     * Stays at the library minimum; setMinVolume applies it.
     */
    protected float minVolume = AudioTrack.getMinVolume();//最小音量
    /**
     * Replaced in the constructor by the configured send volume, which setMaxVolume applies.
     */
    protected float maxVolume = AudioTrack.getMaxVolume();//最大音量
    protected Modulator encoder = null;//调制器
    protected Handler handler = null;//切换回UI线程线程
    /**
     * Silence of channels * minBufferSize samples, built once in run and played whenever the queue
     * is empty, so the track keeps receiving data.
     */
    protected short[] muteData = null;//存放初始化数据
    /**
     * Starts true, so run builds its silence and then blocks until pause() is called.
     */
    protected boolean paused = true;//暂停标记
    /**
     * Serializes pause, resumePlaying and setVolume against one another; it is separate from the
     * thread's monitor that run holds.
     */
    protected Object lock = new Object();//锁

    public PlayThread(CommSetting cs) {
        sampleRate = cs.getPlaySampleFrequency();//采样率
        bufferFrames = cs.getSendBaud();
        // getSendBaud and getBitsPerSymbol feed bufferFrames and channels; channels is used only
        // as a multiplier of minBufferSize, while the track's layout stays mono.
        channels = cs.getBitsPerSymbol();


        leftVolume = cs.getSendVolume();//左音量
        rightVolume = cs.getSendVolume();//右边量
        maxVolume = cs.getSendVolume();//最大音量
        encoder = cs.createEncoder();//调制器

        handler = cs.getHandler();

        // The track is built on the constructing thread, but nothing starts it until pause() calls
        // restartTrack.
        initAudioTrack();//初始化audiotrack
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * 初始化pcm中的数据流
     */
    protected void prepareMuteData() {
        // Called at the top of run, so it raises the play thread's priority, not the caller's.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
        int playBufSize = minBufferSize * channels;
        // Zero when channels or minBufferSize is 0, and run then ends through its catch block.
        if (playBufSize == 0) {//如果缓存大小等于空
            throw new IllegalArgumentException(
                    "Arguments Error: PlayThread init() EncodeMuteData throw Exception");
        }
        muteData = silenceSamples(playBufSize);//底噪数据流
        // Queued once as an ordinary chunk; later gaps reuse muteData directly without queuing it
        // again.
        enqueueSamples(muteData);//静音数据入队
    }

    /**
     * One retry: if starting fails, the track is discarded and rebuilt from sampleRate and
     * channels, and the second start's result is returned.
     */
    protected boolean restartTrack() {
        if (!startTrack()) {//如果初始化AudioTrack失败，就重新初始化
            releaseTrack();//释放AudioTrack
            initAudioTrack();//初始化AudioTrack
            return startTrack();
        }
        return true;
    }

    protected boolean initAudioTrack() {
        // Builds a mono 16-bit streaming track whose buffer is channels times the minimum size. A
        // track that exists but is not STATE_INITIALIZED stays in audioTrack and false is
        // returned; startTrack then refuses to play it, and restartTrack releases it before
        // rebuilding.
        try {
            //最小采集时需要的缓冲大小,因为采样率44100、量化精度PCM_Encoding_16BIT 、音频通道CHANNEL_OUT_MONO方式（单声道）,
            // 所以minBufferSize大小就为帧大小
            minBufferSize = AudioTrack.getMinBufferSize(sampleRate,
                    AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
            //实例化Track
            this.audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                    sampleRate, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, (channels * minBufferSize),
                    AudioTrack.MODE_STREAM);
            // initial the AudioTrack
            if (AudioTrack.STATE_INITIALIZED == audioTrack.getState()) {
                return true;//创建成功则返回true
            }
        } catch (Exception e) {
            Log.e("PlayThread", "PlayThread : initForAudioTrack exception...");
            e.printStackTrace();
            return false;//创建失败则返回false
        }
        return false;
    }

    protected boolean startTrack() {
        try {
            // Plays only an initialized track and reports success only if the play state reads
            // PLAYING afterwards. Each successful start sets both channels to AudioTrack's
            // maximum, replacing any level stored by setVolume.
            if (this.audioTrack != null
                    && (AudioTrack.STATE_INITIALIZED == audioTrack.getState())) {
                this.audioTrack.play();
                if (this.audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                    if (this.audioTrack.setStereoVolume(
                            AudioTrack.getMaxVolume(),
                            AudioTrack.getMaxVolume()) != AudioTrack.SUCCESS) {
                        Log.e("AudioTrack", "setStereoVolume fail...");
                    }
                    return true;
                }
            }
        } catch (IllegalStateException e) {
            Log.e("PlayThread",
                    "audioTrack play() fail...throw exception(1)");
            e.printStackTrace();
        }

        return false;
    }

    protected void stopTrack() {
        try {
            // Unlike releaseTrack, this leaves the track allocated, so the next startTrack can
            // play it again.
            if ((audioTrack != null)
                    && (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED)) {
                try {
                    this.audioTrack.stop();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 释放Track
     */
    protected void releaseTrack() {
        try {
            // Nulling audioTrack makes startTrack return false until initAudioTrack builds a new
            // one.
            if (this.audioTrack != null) {
                if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
                    this.audioTrack.stop();//STOP
                }
                audioTrack.release();//release
                audioTrack = null;
            }
        } catch (Exception e) {
            Log.e("PlayThread", "PlayThread : releaseAudioTrack exception...");
            e.printStackTrace();
        }
    }

    protected void cleanup() {
        // Runs from run's finally block: the track is freed and unplayed chunks are dropped, so
        // none of them gets a Handler message.
        releaseTrack();
        if (chunks != null) {
            chunks.clear();
        }
    }

    /**
     * 标记为暂停，并等待播放线程让出锁
     *
     * @return
     */
    public boolean resumePlaying() {
        // Sets paused rather than clearing it, then takes the thread's monitor, which run gives up
        // only inside wait() or on leaving run; so the call returns once the loop is idle or has
        // ended.
        synchronized (lock) {
            if (!paused) {
                paused = true;
            }
            // wait until the play thread releases its monitor
            synchronized (this) {
            }
        }

        return true;
    }

    /**
     * 清空播放队列并启动AudioTrack，成功后唤醒播放线程
     *
     * @return
     */
    public boolean pause() {
        synchronized (lock) {

            // Acts only when paused: under the thread's monitor it drops queued chunks, starts the
            // track (rebuilding it once if needed), clears paused and wakes run. On failure it
            // posts message -4 and returns false; when already playing it just returns true.
            if (paused) {
                synchronized (this) {
                    if (chunks != null) {
                        chunks.clear();
                    }

                    if (restartTrack()) {
                        //changing state
                        paused = false;//暂停标记变为FALSE
                        // The woken loop can go on only after this block releases the monitor.
                        notify();
                        return true;
                    }
                    if (handler != null) {
                        handler.obtainMessage(-4, 0, 0,
                                null).sendToTarget();//上报异常
                    }
                }
                return false;
            }
        }

        return true;//正常
    }

    /**
     * 设置左右声道音量
     *
     * @param leftVolume
     * @param rightVolume
     */
    protected void setVolume(float leftVolume, float rightVolume) {
        synchronized (lock) {

            try {
                // Stored values are applied at once to a live track, but the next startTrack sets
                // both channels back to the maximum.
                this.leftVolume = leftVolume;
                this.rightVolume = rightVolume;

                if (this.audioTrack != null) {
                    this.audioTrack.setStereoVolume(leftVolume, rightVolume);//设置左右声道音量
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setMinVolume() {
        setVolume(minVolume, minVolume);
    }

    public void setMaxVolume() {
        setVolume(maxVolume, maxVolume);
    }

    /**
     * 待调制数据入队输出(用于初始化等)
     * @param bytes
     */
    public void enqueueBytes(byte[] bytes) {
        // Modulation runs on the caller's thread; only the finished samples are queued, and this
        // chunk asks for no Handler message.
        short[] samples = decodeToSamples(bytes);//数据调制
        chunks.offer(new PlayChunk(samples));//调制后的数据添加到播放队列
    }

    public void enqueueSamples(short[] samples) {
        chunks.offer(new PlayChunk(samples));
    }

    /**
     * Tagged chunks set notifyHandler, so run posts message 0 or -1 with tag1 and tag2 as arg1 and
     * arg2 and the samples as obj.
     */
    public void enqueueBytes(byte[] bytes, int tag1, int tag2)
            throws IllegalArgumentException {
        short[] samples = decodeToSamples(bytes);
        PlayChunk chunk = new PlayChunk(samples);
        chunk.tag1 = tag1;
        chunk.tag2 = tag2;
        chunk.notifyHandler = true;
        chunks.offer(chunk);
    }

    public void enqueueSamples(short[] samples, int tag1, int tag2)
            throws IllegalArgumentException {
        PlayChunk chunk = new PlayChunk(samples);
        chunk.tag1 = tag1;
        chunk.tag2 = tag2;
        chunk.notifyHandler = true;
        chunks.offer(chunk);
    }

    public int durationOf(byte[] bytes) {
        // Counts the lead-in too. Example at 44100 Hz: an encoder count of 8820 plus the 4410
        // lead-in gives 13230 samples, 0.3 s, 300 ms.
        if ((bytes == null) || (sampleRate <= 0))
            return 0;

        int samples = samplesFor(bytes);
        if (samples <= 0)
            return 0;

        return (int) (((double) samples / (double) sampleRate) * 1000.0);// in
        // ms,
        // rounded
        // down
    }

    public int durationOf(short[] samples) {
        if ((samples == null) || (sampleRate <= 0))
            return 0;

        // Example: 22050 samples at 44100 Hz give 500 ms; no lead-in is added because the samples
        // are already final.
        return (int) (((double) samples.length / (double) sampleRate) * 1000.0);
    }

    /**
     * 初始化静音数据流
     *
     * @param numSamples
     */
    public void enqueueSilence(int numSamples) {
        short[] samples = silenceSamples(numSamples);
        chunks.offer(new PlayChunk(samples));
    }

    /**
     * stop the thread，set stop = true
     */
    public void stopAndJoin() {
        // Pauses first so run reaches wait(), then sets stopped and interrupts; the interrupt ends
        // the wait, the loop breaks on its stopped check, and cleanup runs.
        resumePlaying();
        stopped = true;
        this.interrupt();
        synchronized (this) {
            // let it go
        }
    }

    /**
     * clear the chunks list
     */
    public void clearChunks() {
        if (chunks != null) {
            chunks.clear();
        }
    }

    protected int bytesPerPeriod() {
        // Sample count of a tenth of a second of lead-in silence, truncated: 4410 at 44100 Hz.
        return (int) (0.1f * (float) sampleRate);
    }

    protected int samplesFor(byte[] bytes) {
        // Total samples for a payload: the encoder's count plus the lead-in, which is the length
        // decodeToSamples allocates.
        return encoder.countSamples(bytes) + bytesPerPeriod();
    }

    /**
     * 待调制数据调制
     *
     * @param bytes
     * @return
     */
    public short[] decodeToSamples(byte[] bytes) {

        // bytes must be non-null, since its length is read. fillSilence writes the lead-in from 0
        // and returns the offset at which modulate continues, so the array holds silence and then
        // the modulated payload; each result is also written to the playQueue.pcm log.
        short[] shortArray = new short[samplesFor(bytes)];
        int off = encoder.fillSilence(shortArray, 0, bytesPerPeriod());
        encoder.modulate(shortArray, off, bytes, bytes.length);
        CommLogger.getInstance().log("playQueue.pcm", shortArray);
        return shortArray;
    }

    protected short[] silenceSamples(int numSamples) {
        short[] vec = new short[numSamples];
        encoder.fillSilence(vec, 0, numSamples);
        return vec;
    }

    public class PlayChunk {
        /**
         * Tags default to NO_VALUE and notifyHandler to false, so untagged chunks post nothing to
         * the Handler.
         */
        public int tag1 = NO_VALUE;
        public int tag2 = NO_VALUE;
        public boolean notifyHandler = false;
        public short[] samples = null;

        public PlayChunk(short[] samples) {
            this.samples = samples;
        }
    }

    @Override
    public synchronized void start() {
        // Resetting the flags here means each new run builds its silence and then waits for
        // pause().
        this.stopped = false;
        this.paused = true;
        super.start();
    }

    @Override
    public void run() {
        // The monitor is held for the whole loop and released only in wait(), which is what lets
        // pause, resumePlaying and stopAndJoin synchronize with this thread.
        synchronized (this) {
            super.run();

            try {
                // prepare the encoder and encoded data
                prepareMuteData();

                PlayChunk playSegment;
                short[] play = null;
                int sampleWritten = -1;
                int playBufSize = channels * minBufferSize;
                int notifyTag1 = NO_VALUE;
                int notifyTag2 = NO_VALUE;
                boolean notify = false;

                while (true) {
                    if (paused) {
                        // The track is stopped while waiting. After a wake-up, whether by notify
                        // from pause() or by an interrupt from stopAndJoin, the track is started
                        // again before the stopped check.
                        stopTrack();
                        try {
                            wait();
                        } catch (InterruptedException e) {
                            // let it go
                        }
                        startTrack();
                    }

                    // don't waste time
                    if (stopped) {
                        break;
                    }
                    // if there are frames to play, pick from here
                    if (chunks.size() > 0) {
                        // Checking the size first means poll(1) waits at most 1 ms; an empty queue
                        // falls through to silence.
                        playSegment = (PlayChunk) chunks.poll(1);//取一次播放数据
                    } else {
                        playSegment = null;
                    }

                    if (playSegment != null) {
                        play = playSegment.samples;
                        notifyTag1 = playSegment.tag1;
                        notifyTag2 = playSegment.tag2;
                        notify = playSegment.notifyHandler;
                        CommLogger.getInstance().log(AUDIO_LOG_TAG,
                                "Play data...");
                    } else {
                        // ready to play mute data for keeping the background
                        // sound
                        play = muteData;
                        // Silence carries no tags and never notifies.
                        notifyTag1 = NO_VALUE;
                        notifyTag2 = NO_VALUE;
                        notify = false;
                    }
                    //调用write方法，往AudioTrack底层缓冲区写数据，
                    // 需要注意的是write方法默认为阻塞式的，写的数据大小超过当前缓冲区大小时，会等待当前缓冲区数据播放完成，
                    // 非阻塞式设置再write时加入AudioTrack.WRITE_NON_BLOCKING参数即可。
                    if ((play != null) && (play.length > 0)) {//播放数据不为空
                        int bufferLen = play.length;
                        int from = 0;

                        do {

                            // Writes in slices of at most playBufSize samples: with playBufSize
                            // 4000, a chunk of 10000 goes as 4000, 4000 and 2000. A zero or
                            // negative return stops the slicing with samples left over.
                            if (bufferLen > playBufSize) {
                                sampleWritten = audioTrack.write(play, from,
                                        playBufSize);
                            } else {
                                sampleWritten = audioTrack.write(play, from,
                                        bufferLen);
                            }

                            if (sampleWritten <= 0) {
                                break;
                            }

                            from += sampleWritten;
                            bufferLen -= sampleWritten;//剩下的长度

                        } while (bufferLen > 0);//长度大于0的时候继续循环
                        //没有写完数据
                        if (bufferLen > 0) {
                            // abnormal status
                            releaseTrack();//释放声音
                            // With audioTrack released and null, the start fails, so restartTrack
                            // builds and starts a new track; the rest of this chunk is not
                            // replayed.
                            restartTrack();//重新开启
                            if (handler != null) {
                                // Only chunks queued with tags report -1, carrying tag1, tag2 and
                                // the samples.
                                if (notify) {//如果需要返回
                                    handler.obtainMessage(
                                            -1,
                                            notifyTag1, notifyTag2, play)
                                            .sendToTarget();//通知主线程错误信息
                                }
                            }
                        } else if (handler != null) {
                            // inform when finished
                            if (notify) {
                                // normal play finishing
                                handler.obtainMessage(
                                        0, notifyTag1,
                                        notifyTag2, play).sendToTarget();//返回正常信息
                            }
                        }

                    }
                }
            } catch (Exception e) {
                // Any exception ends the loop and the thread; finally then frees the track and
                // drops queued chunks.
                Log.e("PlayThread", "PlayThread-Exception...");
                e.printStackTrace();
            } finally {
                cleanup();
            }
        }
    }
}
