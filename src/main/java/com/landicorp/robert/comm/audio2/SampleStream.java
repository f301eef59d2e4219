package com.landicorp.robert.comm.audio2;

/**
 * Sample-level PCM source and sink with position, length and read timeout.
 */
public interface SampleStream {

    /**
     * Expected to be called before any read or write.
     */
    void open();

    /**
     * Write one sample
     *
     * @param sample sample to be written
     */
    void writeSample(short sample);

    /**
     *  Read one sample.
     */
    short readSample();

    /**
     * set timeout for read operations
     *
     * @param millis timeout
     */
    void setTimeout(int millis);

    /**
     * Position and length are counted in samples.
     */
    int getPosition();

    int getLength();


}
