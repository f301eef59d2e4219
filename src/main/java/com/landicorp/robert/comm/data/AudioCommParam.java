/*
 * Holds the audio link settings a device uses: waveform type, send and receive baud, send volume,
 * recording source, voltage, frame length, and the play and record sample rates. Both constructors
 * fill every field and set both sample rates to 44100 until their setters change them; the
 * no-argument constructor supplies the defaults. CommSetting.initSetting reads these values
 * through the getters, widening the shorts to int, and rejects a frame length under 64. Copies
 * come from copy(), which clone() delegates to; since every field is a primitive, a copy shares no
 * state with its source.
 */
package com.landicorp.robert.comm.data;

import com.landicorp.robert.comm.control.CommLogger;

public class AudioCommParam implements Cloneable{
	
	/**
	 * Log file name that CommLogger is given when cloning fails.
	 */
	private final static String tag = "I-AudioCommParam.txt";
    /**
     * 波形类型 ：正弦--0 矩形--1
     */
    private int wave;
    
    /**
     * 发送通信速度
     */
    private short sendBaud;

    /**
     * 发送音量 （各通道占比）
     */
    private float sendVolume;
    
    /**
     * 接收解调波特率
     */
    private short recvBaud ;
    
    /**
     * 录音音源
     */
    private int audioSource;
    
    /**
    * 电压 (mv)
    */
    private short voltage;

    
    /**
     * 帧长度
     */
    private short frameLength;
    
    /**
     * 发送采样率
     */
    private int playSampleFrequency;
    
    /**
     * 接收采样率
     */
    private int recordSampleFrequency;
  

	@Override
	public Object clone() throws CloneNotSupportedException {
		return this.copy();
	}
	
    public int getPlaySampleFrequency() {
		return playSampleFrequency;
	}

	public int getRecordSampleFrequency() {
		return recordSampleFrequency;
	}

	public void setPlaySampleFrequency(int playSampleFrequency) {
		this.playSampleFrequency = playSampleFrequency;
	}

	public void setRecordSampleFrequency(int recordSampleFrequency) {
		this.recordSampleFrequency = recordSampleFrequency;
	}

	/**
	 * @return the wave
	 */
	public int getWave() {
		return wave;
	}

	/**
	 * @param wave the wave to set
	 */
	public void setWave(int wave) {
		this.wave = wave;
	}

	/**
	 * @return the sendBaud
	 */
	public short getSendBaud() {
		return sendBaud;
	}

	/**
	 * @param sendBaud the sendBaud to set
	 */
	public void setSendBaud(short sendBaud) {
		this.sendBaud = sendBaud;
	}

	/**
	 * @return the sendVolume
	 */
	public float getSendVolume() {
		return sendVolume;
	}

	/**
	 * @param sendVolume the sendVolume to set
	 */
	public void setSendVolume(float sendVolume) {
		this.sendVolume = sendVolume;
	}

	/**
	 * @return the recvBaud
	 */
	public short getRecvBaud() {
		return recvBaud;
	}

	/**
	 * @param recvBaud the recvBaud to set
	 */
	public void setRecvBaud(short recvBaud) {
		this.recvBaud = recvBaud;
	}

	/**
	 * @return the voltage
	 */
	public short getVoltage() {
		return voltage;
	}

	/**
	 * @param voltage the voltage to set
	 */
	public void setVoltage(short voltage) {
		this.voltage = voltage;
	}

	/**
	 * @return the audioSource
	 */
	public int getAudioSource() {
		return audioSource;
	}

	/**
	 * @param audioSource the audioSource to set
	 */
	public void setAudioSource(int audioSource) {
		this.audioSource = audioSource;
	}
	
	/**
	 * @return the frameLength
	 */
	public short getFrameLength() {
		return frameLength;
	}

	/**
	 * @param frameLength the frameLength to set
	 */
	public void setFrameLength(short frameLength) {
		this.frameLength = frameLength;
	}

	/**
	 * Every field comes from the arguments except the two sample rates, which this constructor
	 * always sets to 44100.
	 */
	public AudioCommParam(int wave, short sendBaud, float sendVolume,
                          short recvBaud, short voltage, int audioSource,short frameLength,String tag) {
        super();
        this.wave = wave;
        this.sendBaud = sendBaud;
        this.sendVolume = sendVolume;
        this.recvBaud = recvBaud;
        this.audioSource = audioSource;
        this.voltage = voltage;
        this.frameLength = frameLength;
        this.playSampleFrequency = 44100;
        this.recordSampleFrequency = 44100;
    }

	@Override
	public String toString() {
		// Starts from Object.toString (class name and hash code) and appends each field as name =
		// value, for logging.
		StringBuilder strBuilder = new StringBuilder(super.toString());
		strBuilder.append(" { ");
		strBuilder.append("wave = ");
		strBuilder.append(wave);
		strBuilder.append(" sendBaud = ");
		strBuilder.append(sendBaud);
		strBuilder.append(" sendVolume = ");
		strBuilder.append(sendVolume);
		strBuilder.append(" recvBaud = ");
		strBuilder.append(recvBaud);
		strBuilder.append(" audioSource = ");
		strBuilder.append(audioSource);
		strBuilder.append(" voltage = ");
		strBuilder.append(voltage);
		strBuilder.append(" frameLength = ");
		strBuilder.append(frameLength);
		strBuilder.append(" playSampleFrequency = ");
		strBuilder.append(playSampleFrequency);
		strBuilder.append(" recordSampleFrequency = ");
		strBuilder.append(recordSampleFrequency);
		strBuilder.append(" } ");
		return strBuilder.toString();
	}

	public AudioCommParam copy() {
		AudioCommParam obj = null;
		try {
			// Object.clone gives a field-by-field copy and does not throw for a class that
			// implements Cloneable; if it did, the failure would be logged and null returned.
			obj = (AudioCommParam) super.clone();
		} catch (CloneNotSupportedException e) {
			CommLogger.getInstance().log(tag, "AudioCommParam : clone throw CloneNotSupportedException = " + e.getMessage());
		}
		return obj;
	}
	
	/**
	 * Defaults are square wave, 3675 baud both ways, volume 1, source 1, 1500 mV, frame length 256
	 * (above the 64 minimum in CommSetting) and 44100 Hz for both sample rates.
	 */
	public AudioCommParam(){
        this.wave=1;// 0-正弦 、1-矩形 
        this.sendBaud=3675;
        this.sendVolume=1;
        this.recvBaud=3675;
        this.audioSource=1;
        this.voltage=1500;//mv
        this.frameLength=256; //负载长度
        this.playSampleFrequency = 44100;
        this.recordSampleFrequency = 44100;
        
	}

}
