/*
 * Holds the working audio link configuration as int fields and builds the codec and thread objects
 * for it. initSetting fills most fields from an AudioCommParam, using a default AudioCommParam
 * when none is given; bitsPerSymbol and samplesPerSymbol keep their initial 2 and 4, and handler
 * stays null until it is set. The wave value picks the encoder, while the decoder, transmitter and
 * receiver are created the same way for every setting, the last two receiving this object itself.
 */
package com.landicorp.robert.comm.data;

import android.os.Handler;

import com.landicorp.robert.comm.audio2.DecodeThread;
import com.landicorp.robert.comm.audio2.PlayThread;
import com.landicorp.robert.comm.decode.Decoder;
import com.landicorp.robert.comm.decode.SquareDecode;
import com.landicorp.robert.comm.encode.Modulator;
import com.landicorp.robert.comm.encode.PreambleEncoder;
import com.landicorp.robert.comm.encode.PreambleSineEncoder;

public class CommSetting {

    public final static int WAVE_PRIMARY = 0; //sine
	public final static int WAVE_SECONDARY = 1; //square

	/**
	 * Smallest frame length initSetting accepts; a shorter one throws.
	 */
	public final static int MIN_FRAME_LENGTH = 64;

    /**
     * Both non-copy constructors overwrite these initial values through initSetting; voltage, for
     * example, ends up 1500 from the default AudioCommParam rather than 3300.
     */
    protected int wave = WAVE_SECONDARY;// 1
	
	/**
	 * Baud for transmitter
	 */
	protected int sendBaud = 3675;
	
	/**
	 * Sample frequency for play
	 */
	protected int playSampleFrequency = 44100;
	
	/**
	 * Play volume for channel
	 */
	protected float sendVolume = 1;
	
	/**
	 * Baud for receiver
	 */
	protected int recvBaud = 3675;
	
	/**
	 * Sample frequency for record
	 */
	protected int recordSampleFrequency = 44100;
	
	/**
	 * Voltage
	 */
	protected int voltage = 3300;
	
	/**
	 * 1 symbol transfer 2 bits
	 */
	protected int bitsPerSymbol = 2;
	
	/**
     * Samples per pulse (symbol)
     */
	protected int samplesPerSymbol = 4;
	
	/**
	 * Must be at least MIN_FRAME_LENGTH when it comes through initSetting; setFrameLength itself
	 * does not check.
	 */
	protected int frameLength = 256;
	
	/**
	 * 0 digital 1 analog
	 */
	protected int audioSource = 1;
	
	/**
	 * initSetting never sets this; only setHandler or the copy constructor gives it a value.
	 */
	protected Handler handler = null;
	
    public CommSetting() {
        initSetting(null);
    }
	
	public CommSetting(AudioCommParam param) {
		initSetting(param);
	}
	
	/**
	 * Copy constructor
	 * @param commSetting
	 */
	public CommSetting(CommSetting commSetting) {
		// Copies every field; the Handler reference is shared rather than duplicated, so both
		// settings refer to the same Handler.
		this.voltage = commSetting.voltage;
		this.frameLength = commSetting.frameLength;
		this.handler = commSetting.handler;
		this.sendBaud = commSetting.sendBaud;
		this.bitsPerSymbol = commSetting.bitsPerSymbol;
		this.playSampleFrequency = commSetting.playSampleFrequency;
		this.sendVolume = commSetting.sendVolume;
		this.recvBaud = commSetting.recvBaud;
		this.recordSampleFrequency = commSetting.recordSampleFrequency;
		this.audioSource = commSetting.audioSource;
		this.samplesPerSymbol = commSetting.samplesPerSymbol;
		this.wave = commSetting.wave;
	}
	
	/******* Get methods ***************************************************/
	public int getPlaySampleFrequency() {
		return playSampleFrequency;
	}

	public int getRecordSampleFrequency() {
		return recordSampleFrequency;
	}

	public int getSamplesPerSymbol() {
		return samplesPerSymbol;
	}

	public int getBitsPerSymbol() {
		return bitsPerSymbol;
	}

	public int getRecvBaud() {
		return recvBaud;
	}

	public int getAudioSource() {
		return audioSource;
	}

	public int getSendBaud() {
		return sendBaud;
	}

    public int getWave() {
        return wave;
    }

	public float getSendVolume() {
		return sendVolume;
	}

	public int getVoltage() {
		return voltage;
	}

	public int getFrameLength() {
		return frameLength;
	}

	public Handler getHandler() {
		return handler;
	}
	
	
	
	/******* Set methods ***************************************************/
	public void setPlaySampleFrequency(int playSampleFrequency) {
		this.playSampleFrequency = playSampleFrequency;
	}

	public void setRecordSampleFrequency(int recordSampleFrequency) {
		this.recordSampleFrequency = recordSampleFrequency;
	}

	public void setSamplesPerSymbol(int samplesPerSymbol) {
		this.samplesPerSymbol = samplesPerSymbol;
	}

	public void setBitsPerSymbol(int bitsPerSymbol) {
		this.bitsPerSymbol = bitsPerSymbol;
	}
	
	public void setRecvBaud(int recvBaud) {
		this.recvBaud = recvBaud;
	}

	public void setAudioSource(int audioSource) {
		this.audioSource = audioSource;
	}

	public void setSendBaud(int sendBaud) {
		this.sendBaud = sendBaud;
	}

    public void setWave(int wave) {
        this.wave = wave;
    }

	public void setSendVolume(float sendVolume) {
		this.sendVolume = sendVolume;
	}

	public void setVoltage(int voltage) {
		this.voltage = voltage;
	}

	public void setFrameLength(int frameLength) {
		this.frameLength = frameLength;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}
	
	
	
	/****** Factory methods ***************************************************/
	
	/**
	 * Create specific decoder object for this setting
	 * @return
	 */
	public Decoder createDecoder() {
		// Always a SquareDecode, whatever the wave value.
		return new SquareDecode();
	}
	
	/**
	 * Create specific encoder object for this setting
	 * @return
	 */
	public Modulator createEncoder() {
		PreambleEncoder encoder = null;
        // Wave 0 gives the sine encoder; 1 and any other value fall back to PreambleEncoder.
        switch(this.getWave()) {
            case CommSetting.WAVE_PRIMARY:
                encoder = new PreambleSineEncoder(this);
                break;
            case CommSetting.WAVE_SECONDARY:
            default:
                encoder = new PreambleEncoder(this);
                break;
        }
		return encoder;
	}
	
	/**
	 * Create specific transmitter object for this setting
	 * @return
	 */
	public PlayThread createTransmitter() {
		// Passes this setting itself rather than a copy.
		return new PlayThread(this);
	}
	
	/**
	 * Create specific receiver object for this setting
	 * @return
	 */
	public DecodeThread createReceiver() {
		return new DecodeThread(this);
	}
	
	
	/**
	 * Initialize setting with given param
	 * @param param
	 */
	public void  initSetting(AudioCommParam param) {
        // A null param means the AudioCommParam defaults are used.
        if(param == null) {
            param = new AudioCommParam();
        }
		
		// This check runs before any field is written, so a rejected param leaves an existing
		// setting unchanged; for example, frame length 32 throws and 64 passes.
		if(param.getFrameLength() < MIN_FRAME_LENGTH) {
			throw new IllegalArgumentException("CSetting : initSetting argument param's framelength is too small,it should be larger than " + MIN_FRAME_LENGTH);
		}
		
		// Short values from AudioCommParam widen to int here; bitsPerSymbol, samplesPerSymbol and
		// handler keep their current values.
		this.setSendBaud(param.getSendBaud());
		this.setRecvBaud(param.getRecvBaud());
        this.setSendVolume(param.getSendVolume());
		this.setWave(param.getWave());
		this.setVoltage(param.getVoltage());
		this.setFrameLength(param.getFrameLength());
		this.setAudioSource(param.getAudioSource());

		this.setPlaySampleFrequency(param.getPlaySampleFrequency());
		this.setRecordSampleFrequency(param.getRecordSampleFrequency());
	}
	
}
