/*
 * Turns recorded PCM into decoded frames on its own thread. start() creates a daemon RecordThread
 * if none exists and starts it. run() then loops: it reads chunks from the recorder, feeds each
 * one to the decoder and queues every frame the decoder yields in outputQueue, where callers take
 * results with or without a timeout. stopDecoding() stops the recorder, sets the volatile flag and
 * interrupts the thread, and the finally block stops the recorder and clears any pending results.
 * While logger flag 0x2 or 0x4 is set, buffered PCM can be written out to files.
 */
package com.landicorp.robert.comm.audio2;

import com.landicorp.robert.comm.control.CommLogger;
import com.landicorp.robert.comm.data.CommSetting;
import com.landicorp.robert.comm.decode.Decoder;
import com.landicorp.robert.comm.util.FileUtil;
import com.landicorp.robert.comm.util.StringUtil;

import java.util.LinkedList;
import java.util.Queue;

public class DecodeThread extends Thread {
    private static final String LOG_FILE_NAME = "I-DecodeThread.txt";
    private RecordThread recorder = null;
    /**
     * Set by stopDecoding on the caller's thread and read by the run loop, hence volatile.
     */
    private volatile boolean stopped = false;
    private SyncQueue<byte[]> outputQueue = new SyncQueue<byte[]>();
    private Decoder decoder = null;

    private Queue<short[]> pcmQueue = new LinkedList<short[]>();
    private CommSetting source;

    public DecodeThread(CommSetting source) {
        this.source = source;
        this.decoder = this.source.createDecoder();
    }

    public byte[] takeResult() {
        return this.outputQueue.take();
    }

    /**
     * The boxed timeout is unboxed, so a null argument throws NullPointerException.
     */
    public byte[] takeResultWithTimeout(Long timeoutMillis) {
        return this.outputQueue.poll(timeoutMillis.longValue());
    }

    /**
     * Drops audio already recorded, frames not yet taken and the decoder's state, so decoding
     * starts again from fresh input with the same settings.
     */
    public void reset() {
        if (recorder != null) {
            this.recorder.clearChunks();
        }
        if (this.outputQueue != null)
            this.outputQueue.clear();
        if (this.decoder != null)
            this.decoder.InitDecoder(this.source);
    }

    public boolean restart() {
        // Returns false without resetting if start() has not yet created the recorder or if
        // resuming fails.
        if (this.recorder != null && this.recorder.resumeRecording()) {
            this.reset();
            return true;
        } else
            return false;
    }

    public boolean isRecording() {
        if (this.recorder != null) {
		    return this.recorder.pauseRecording();
        } else { 
            return false;
        }
    }

    public void stopDecoding() {
        if (this.recorder != null)
            this.recorder.stopRecording();
        this.stopped = true;
        // interrupt() wakes the thread if it is blocked; the loop ends at its next check of
        // stopped.
        this.interrupt();
    }

    private void resetDecoder() {
	     this.reset();
    }

    private void releaseResources() {
        if (this.recorder != null) {
            this.recorder.stopRecording();
        }
        if (this.outputQueue != null)
            this.outputQueue.clear();
    }

    @Override
    public synchronized void start() {
        this.stopped = false;
        if (this.recorder == null) {
            this.recorder = new RecordThread(this.source);
            // Daemon status has to be set before the recorder starts, and it keeps the recorder
            // from holding the process open; the recorder is started before this thread so that
            // run() has a source to read.
            this.recorder.setDaemon(true);
        }
        this.recorder.start();
        super.start();
    }

    @Override
    public void run() {
        synchronized (this) {
            super.run();

            try {
                int decodeResult = 0;

                this.resetDecoder();

                while (!this.stopped) {

                    // A null chunk means there is nothing to decode yet, and the loop simply polls
                    // again.
                    short[] pcmData = this.recorder.readChunk();

                    if (pcmData != null) {
                        CommLogger.getInstance().writeData("DecodeThread_RecordFile.pcm",
                                StringUtil.shortArrayToByteArray(pcmData));

                        // Put data to decoder
                        decodeResult = this.decoder.DecodeDataStream(pcmData);

                        if (decodeResult > 0) {
                            byte[] frameBytes = null;
                            // Drains every frame that is ready, so one chunk can yield several
                            // results; after each one, buffered debug PCM is written to a file
                            // labelled SUCCESS.
                            while ((frameBytes = this.decoder
                                    .GetDecodeResult()) != null) {
                                this.outputQueue.offer(frameBytes);
                                CommLogger.getInstance().writeLog(LOG_FILE_NAME,
                                        "Decode complete,length:"
                                                + frameBytes.length);
                                CommLogger.getInstance().writeLog(LOG_FILE_NAME,
                                        "Decode Stream:"
                                                + StringUtil.byte2HexStr(frameBytes,
                                                                true));
                                flushToFile(this.pcmQueue, "SUCCESS");
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs after a stop or after any exception, so frames not yet taken are discarded.
                this.releaseResources();
            }
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    protected void enqueuePcm(short[] pcm) {
        // buffer PCM only while logger flags 0x6 are set
        if ((CommLogger.getInstance().getLogFlags() & 6) != 0) {
            pcmQueue.offer(pcm);
        } else
            pcmQueue.clear();
    }

    protected void flushToFile(Queue<short[]> queue, String label) {
        // write PCM only while logger flags 0x6 are set
        if ((CommLogger.getInstance().getLogFlags() & 6) != 0) {
            // The millisecond timestamp gives each flush its own file, and chunks are appended in
            // the order they were queued until the queue is empty.
            String debugFilename = "DecodeThread_RecordFile_"
                    + label + "_" + System.currentTimeMillis() + ".pcm";
            while (queue.size() > 0) {
                short[] debugChunk = queue.poll();
                FileUtil.appendToFile(debugFilename,
                        StringUtil.shortArrayToByteArray(debugChunk));
            }
        } else
            pcmQueue.clear();
    }
}
