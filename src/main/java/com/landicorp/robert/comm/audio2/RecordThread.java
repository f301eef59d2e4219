/*
 * Captures audio input on its own thread and queues fixed-size blocks of 16-bit mono samples for a
 * consumer that calls readChunk. The AudioRecord is created when run begins, but only
 * pauseRecording starts it: that call retries for up to blockTimeoutMillis, clears paused and
 * wakes the loop. resumeRecording sets paused, so run stops the device, drops queued blocks and
 * waits. run holds the thread's own monitor throughout and releases it only in wait(), so both
 * calls, which take that monitor, proceed only while the loop is idle. stopRecording pauses, sets
 * stopped and interrupts, and the loop exits and releases the device.
 */
package com.landicorp.robert.comm.audio2;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

import com.landicorp.robert.comm.control.CommLogger;
import com.landicorp.robert.comm.data.CommSetting;

import java.util.Date;

/**
 * 录音线程
 */
public class RecordThread extends Thread {

    public static final String RECORD_LOG_TAG = "I-RecordThread.txt";

    protected int sampleRate = 44100;//采样率
    /**
     * From getSamplesPerSymbol; used only as a multiplier of the minimum buffer size for the
     * AudioRecord buffer.
     */
    protected int channelConfig = 4;//录音缓冲区倍数
    protected int minBufferSize = 0;//缓存大小
    protected AudioRecord audioRecord = null;//录音的实例
    /**
     * Samples read into each queued block; set to minBufferSize whenever the device is created.
     */
    protected int frameSize = 0;//帧大小
    protected SyncQueue<short[]> recordedChunks = new SyncQueue<short[]>();//录音队列（未解调）
    /**
     * Set by stopRecording on another thread while run and blockForStart read it, hence volatile.
     */
    protected volatile boolean stopped = false;//停止线程
    /**
     * Starts true, so run creates the device and then waits for pauseRecording.
     */
    protected boolean paused = true;//暂停线程
    /**
     * How long pauseRecording keeps rebuilding the device before it reports failure.
     */
    protected long blockTimeoutMillis = 3000;//超时时间
    protected Handler handler = null;//与uihandler是同一个
    /**
     * Serializes releaseAudioRecord, which both the record thread and a thread calling
     * pauseRecording reach.
     */
    protected Object recordLock = new Object();//锁
    /**
     * Serializes pauseRecording and resumeRecording.
     */
    protected Object pauseLock = new Object();//锁
    protected int audioSource = MediaRecorder.AudioSource.MIC;//音频输入源为麦克风

    public RecordThread(CommSetting cs) {
        sampleRate = cs.getRecordSampleFrequency();//录制采样频率
        channelConfig = cs.getSamplesPerSymbol();//每个符号的采样点的个数
        handler = cs.getHandler();//存入handler
        // Unlisted sources fall back to the microphone.
        audioSource = validateAudioSource(cs.getAudioSource());//检查音频输入源是否合格
    }

    protected int validateAudioSource(int source) {
        // Passes the seven listed sources through unchanged and maps any other value to MIC.
        switch (source) {
            case MediaRecorder.AudioSource.DEFAULT:
            case MediaRecorder.AudioSource.CAMCORDER:
            case MediaRecorder.AudioSource.MIC:
            case MediaRecorder.AudioSource.VOICE_DOWNLINK:
            case MediaRecorder.AudioSource.VOICE_UPLINK:
            case MediaRecorder.AudioSource.VOICE_CALL:
            case MediaRecorder.AudioSource.VOICE_RECOGNITION:
                return source;
            default:
                return MediaRecorder.AudioSource.MIC;
        }
    }

    /**
     * 标记为暂停，并等待录音线程让出锁
     *
     * @return
     */
    public boolean resumeRecording() {
        // Sets paused rather than clearing it, then takes the thread's monitor, which run gives up
        // only inside wait() or on leaving run; so the call returns once the loop is idle or has
        // ended.
        synchronized (pauseLock) {
            if (!paused) {
                paused = true;
            }
            // wait until the record thread releases its monitor
            synchronized (this) {

            }
        }

        return true;
    }

    /**
     * 启动录音，成功后唤醒录音线程
     *
     * @return
     */
    public boolean pauseRecording() {
        // Acts only when paused: under the thread's monitor it starts the device through
        // blockForStart, clears paused and wakes run. On failure it posts message -2 and returns
        // false; when already recording it returns true.
        synchronized (pauseLock) {
            if (paused) {
                synchronized (this) {

                    if (blockForStart(blockTimeoutMillis)) {
                        // change state
                        paused = false;
                        notify();
                        // let it go
                        try {
                            // The monitor is still held while sleeping, so the woken loop cannot
                            // leave wait() before this method returns, about 100 ms later.
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                        }
                        return true;
                    }
                    if (handler != null) {
                        // inform client
                        handler.obtainMessage(-2, 0,
                                0, null).sendToTarget();
                    }
                }
                return false;
            }
        }
        return true;
    }

    public void stopRecording() {
        // same processing
        resumeRecording();
        // Set after the pause so run is in wait(); the interrupt then ends that wait, and the
        // stopped check breaks the loop.
        stopped = true;
        this.interrupt();

        synchronized (this) {
            // sleep me
        }

    }

    /**
     * 读取录音数据
     * Read one short array. Block if none is available
     *
     * @return
     */
    public short[] readChunk() {
        // Blocks until a block is queued; by SyncQueue.take it returns null if the calling thread
        // is interrupted while the queue is empty.
        return recordedChunks.take();
    }

    /**
     * 清空音频录制数据
     */
    public void clearChunks() {
        if (recordedChunks != null) {
            recordedChunks.clear();
        }
    }

    @Override
    public synchronized void start() {
        // Resetting the flags means each new run creates the device and then waits for
        // pauseRecording.
        stopped = false;
        paused = true;
        super.start();
    }

    @Override
    public void run() {
        synchronized (this) {
            super.run();

            try {
                // Raises the record thread's priority and creates, but does not start, the device.
                prepareThread();
                short[] record;
                int frameLeft;
                int read;
                int processed;
                while (true) {
                    if (paused) {
                        //停止音频录制
                        stopAudioRecord();
                        //清空音频录制数据
                        if (recordedChunks != null) {
                            // Blocks recorded before the pause are discarded, so a reader never
                            // gets audio from before the next start.
                            recordedChunks.clear();
                        }

                        try {
                            wait();
                        } catch (InterruptedException e) {
                            // An interrupt breaks the loop only when stopped is set; otherwise it
                            // falls through to the stopped check and a read.
                            if (stopped) {
                                break;
                            }
                        }
                    }

                    if (stopped) {
                        break;
                    } else {
                        // A new array each pass, because the queued array goes to the consumer as
                        // it is.
                        record = new short[frameSize];
                        frameLeft = frameSize;
                        processed = 0;
                        //读取流媒体的音频数据
                        do {
                            // read may return fewer samples than asked for; processed and
                            // frameLeft track the fill. INVALID_OPERATION, BAD_VALUE or a zero
                            // return end the fill early.
                            read = audioRecord.read(record, processed,
                                    frameLeft);

                            if ((read == AudioRecord.ERROR_INVALID_OPERATION) ||
                                    (read == AudioRecord.ERROR_BAD_VALUE)
                                    || (read == 0)) {
                                // ERROR_INVALID_OPERATION is most properly
                                // -3, SUCCESSS is 0
                                break;
                            }
                            //循环读取，直到frameLeft读取，read为实际读取长度
                            frameLeft -= read;
                            processed += read;

                        } while (frameLeft > 0);

                        // A block is queued only when the last read returned samples; otherwise it
                        // is dropped, and while still active the thread posts -3 and rebuilds the
                        // device.
                        if (read > 0) {
                            recordedChunks.offer(record);//录音数据添加到录音队列
                        } else {
                            // no fill,then processing it based on the status
                            if (!paused && !stopped) {
                                if (handler != null) {
                                    handler.obtainMessage(
                                            -3, 0, 0,
                                            null).sendToTarget();
                                }

                                // reset the record device when it is not stopped
                                releaseAudioRecord();

                                // After the release audioRecord is null, so the first start fails
                                // and restartAudioRecord creates and starts a new device.
                                restartAudioRecord();
                            }
                        }
                    }// stop inform
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                finishThread();
            }
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    protected void createAudioRecord() {
        try {
            // 计算录制时缓冲区大小,因为采样率44100,音频通道CHANNEL_IN_MONO方式（单声道）,量化精度ENCODING_PCM_16BIT,
            // 所以minBufferSize大小就为帧大小
            this.minBufferSize = AudioRecord.getMinBufferSize(sampleRate,
                    AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);

            // Ties the block size read in run to the minimum buffer size of the current device.
            this.frameSize = minBufferSize;
            //创建AudioRecord实例
            audioRecord = new AudioRecord(audioSource, sampleRate,
                    AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, (channelConfig * minBufferSize));
        } catch (Exception e) {
            CommLogger.getInstance().log(
                    RECORD_LOG_TAG,
                    "RecordThread : initForAudioRecord exception :"
                            + e.toString());
            e.printStackTrace();
        }
    }

    protected boolean startAudioRecord() {
        try {
            if (audioRecord != null) {
                // Already recording counts as success, so a repeated call does not restart the
                // device.
                if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                    return true;
                }
                try {
                    if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {

                        audioRecord.startRecording();//调用了，等待这里调用成功后，才会退出

                        if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                            return true;
                        }
                    }
                } catch (IllegalStateException e) {
                    CommLogger.getInstance().log(
                            RECORD_LOG_TAG,
                            "startForAudioRecord start Exception:"
                                    + e.toString());
                    e.printStackTrace();
                }
                return false;
            }
            return false;
        } catch (Exception e) {
            CommLogger.getInstance().log(
                    RECORD_LOG_TAG,
                    "RecordThread : startForAudioRecord exception :"
                            + e.toString());
            e.printStackTrace();
            return false;
        }
    }

    protected boolean restartAudioRecord() {
        // One retry: a device that will not start is released, recreated and started again.
        if (!startAudioRecord()) {
            releaseAudioRecord();
            createAudioRecord();
            return startAudioRecord();
        }
        return true;
    }

    /**
     * 启动录音
     *
     * @param timeoutMills
     * @return
     */
    protected boolean blockForStart(long timeoutMills) {
        // If the first start fails, the device is rebuilt and started again in a tight loop, with
        // no pause between attempts, until a start succeeds, timeoutMills has passed (3000 ms by
        // default) or stopped is set; the elapsed-time test comes first. Example: if every attempt
        // fails, false comes back after at least 3000 ms.
        if (!startAudioRecord()) {
            releaseAudioRecord();
            long blockStart = (new Date()).getTime();
            long blockNow;

            while (true) {
                // Each attempt first frees the device left by the previous failed one.
                releaseAudioRecord();
                createAudioRecord();
                if (!startAudioRecord()) {
                    blockNow = (new Date()).getTime();
                    if ((blockNow - blockStart) >= timeoutMills) {
                        CommLogger.getInstance().log(
                                RECORD_LOG_TAG,
                                "blockForStartAudioRecord Timeout :"
                                        + timeoutMills);
                        return false;
                    } else if (stopped) {
                        return false;
                    }
                } else {
                    break;
                }
            }
        }
        return true;
    }

    protected void stopAudioRecord() {
        try {
            // Skips a device that never initialized; an IllegalStateException from stop is logged
            // and swallowed.
            if ((audioRecord != null)
                    && (audioRecord.getState() != AudioRecord.STATE_UNINITIALIZED)) {
                try {
                    audioRecord.stop();

                } catch (IllegalStateException e) {
                    CommLogger.getInstance().log(
                            RECORD_LOG_TAG,
                            "audioRecord stop fail,state is wrong :"
                                    + e.toString());
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            CommLogger.getInstance().log(
                    RECORD_LOG_TAG,
                    "RecordThread : stopAudioRecord exception :"
                            + e.toString());
            e.printStackTrace();
        }
    }

    protected void releaseAudioRecord() {
        // Stops, releases and nulls the device under recordLock, so a later startAudioRecord
        // returns false until createAudioRecord runs again.
        synchronized (recordLock) {
            try {
                if (audioRecord != null) {
                    stopAudioRecord();
                    audioRecord.release();// 调用的方法，导致变为Uninitialized状态
                    audioRecord = null;
                }
            } catch (Exception e) {
                CommLogger.getInstance().log(
                        RECORD_LOG_TAG,
                        "RecordThread : releaseAudioRecord exception:"
                                + e.toString());
                e.printStackTrace();
            }
        }

    }

    protected void prepareThread() {
        android.os.Process
                .setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
        createAudioRecord();
    }

    protected void finishThread() {
        // Runs from run's finally block, so the device is freed and unread blocks are dropped
        // however the loop ends.
        releaseAudioRecord();
        if (recordedChunks != null) {
            recordedChunks.clear();
        }
    }

}
