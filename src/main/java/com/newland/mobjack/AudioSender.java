/*
 * Builds byte sample buffers that carry command bytes as audio and plays them through an
 * AudioTrack on a background thread. The constructor prepares a default payload and a filler tone.
 * startPlayback starts PlayerTask, whose playLoop sets up the track, writes the default payload
 * once and then polls a single pending slot. sendAudio and encodeCommand lay out a lead-in tone,
 * encoded copies of the data and idle padding, halve the level edges with compressRange, and place
 * the buffer in that slot under bufferLock. stopPlayback clears the playing flag, which ends the
 * loop and restores the saved volume.
 */
package com.newland.mobjack;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.audiofx.BassBoost;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class AudioSender {
	private Thread sendThread = null;
	/**
	 * Set by startPlayback before the thread starts and cleared by stopPlayback or a failed setup;
	 * playLoop checks it on every poll.
	 */
	private boolean playing = false;
	/**
	 * Guards pendingData between the senders and playLoop, which holds it while swapping tracks
	 * and writing.
	 */
	private Lock bufferLock;
	private String logDir;
	private VolumeController volumeControl;
	private AudioTrack audioTrack;
	private BassBoost bassBoost;
	/**
	 * When nonzero, playLoop sets the volume to the maximum minus this many steps.
	 */
	private int volumeOffset;
	/**
	 * The value handed back to setVolume when playLoop ends.
	 */
	private int savedVolume;
	/**
	 * Default payload built at construction with a 300-cycle lead-in; it is written once when
	 * playback starts, if writeEnabled is set.
	 */
	private byte[] sendData;
	/**
	 * Single-slot handoff: a newer buffer replaces one that playLoop has not taken yet, and
	 * playLoop nulls it after writing.
	 */
	private byte[] pendingData;
	/**
	 * A 1000-cycle tone of 40000 bytes, written between commands in high-rate mode.
	 */
	private byte[] silenceData;
	/**
	 * Lower bound for every built buffer: twice AudioTrack.getMinBufferSize, and at least 80000 on
	 * M10 in high-rate mode.
	 */
	private int minBufferSize;
	private WaveModeA signalModeA;
	private WaveModeB signalModeB;
	private WaveEncoder waveEncoderA;
	private WaveEncoder waveEncoderB;
	private WaveEncoder toneEncoder;
	private ToneMode toneEnabled;
	private boolean writeEnabled;
	private boolean highRate;
	/**
	 * True right after a pending buffer was written, so the next wait pass polls without sleeping.
	 */
	private boolean pendingWritten;
	private boolean bassBoostEnabled;
	private static final Logger logger = LoggerFactory.create(AudioSender.class, false);

	public AudioSender(Context context, boolean enableWrite, byte[] cmdData, WaveModeA waveModeA, 
			WaveModeB waveModeB, ToneMode tone, boolean highRate, boolean bassBoost, int volumeOffset) {
		this.sendThread = null;
		this.playing = false;
		this.bufferLock = new ReentrantLock();
		this.logDir = "";
		this.volumeControl = null;
		this.audioTrack = null;
		this.bassBoost = null;
		this.volumeOffset = 0;
		this.savedVolume = 0;
		this.sendData = null;
		this.pendingData = null;
		this.silenceData = null;
		this.minBufferSize = 0;
		this.waveEncoderA = null;
		this.waveEncoderB = null;
		this.toneEncoder = null;
		this.signalModeA = WaveModeA.NOT_USED;
		this.signalModeB = WaveModeB.NOT_USED;
		this.toneEnabled = ToneMode.USED;
		this.writeEnabled = true;
		this.highRate = false;
		this.pendingWritten = false;
		this.bassBoostEnabled = false;
		// Without a context the log directory stays empty, which also disables the hex dump in
		// sendAudio, and no volume is changed.
		if (context != null) {
			this.logDir = LogUtils.resolveLogDir(context);
			this.volumeControl = new VolumeController((AudioManager) context.getSystemService("audio"), 3);
		}
		this.waveEncoderA = new WaveEncoderA(48000, 4800, (byte) -1, (byte) 0, false, true);
		this.waveEncoderB = new WaveEncoderB(48000, 4800, (byte) -1, (byte) 0, false);
		this.toneEncoder = new ToneEncoder(48000, 2400, 3400, (byte) -1, (byte) 0, false);
		this.highRate = highRate;
		this.silenceData = buildPreamble(1000);
		this.minBufferSize = (AudioTrack.getMinBufferSize(48000, 12, 3) * 2);
		// On M10 in high-rate mode the minimum is raised so a buffer holds two filler tones: 2 ×
		// 40000 = 80000 bytes.
		if ((DeviceModel.current == ModelType.M10) && (highRate) && (this.minBufferSize < 2 * this.silenceData.length)) {
			this.minBufferSize = (2 * this.silenceData.length);
		}
		this.writeEnabled = enableWrite;
		this.signalModeA = waveModeA;
		this.signalModeB = waveModeB;
		this.toneEnabled = tone;
		// Must come after the assignments above, because buildPayload reads the signal modes, the
		// tone mode and minBufferSize.
		this.sendData = buildPayload(cmdData);
		this.bassBoostEnabled = bassBoost;
		this.volumeOffset = volumeOffset;
	}

	/**
	 * Writes cycles periods of 40 bytes each (10 pairs of one polarity, then 10 pairs of the
	 * other) and returns the next position. With useLevel, the first two cycles use -64/64 instead
	 * of -1/0. It stops at the buffer end, so writeTone(300) needs 12000 bytes, which
	 * bitsToSamples supplies.
	 */
	private int writeTone(int cycles, byte[] buffer, int pos, boolean useLevel) {
		for (int cycle = 0; cycle < cycles; cycle++) {
			if (pos >= buffer.length) {
				break;
			}
			for (int sample = 0; sample < 10; sample++) {
				if (pos >= buffer.length) {
					break;
				}
				if ((cycle < 2) && (useLevel)) {
					buffer[(pos++)] = -64;
					buffer[(pos++)] = 64;
				} else {
					buffer[(pos++)] = -1;
					buffer[(pos++)] = 0;
				}
			}
			for (int sample = 0; sample < 10; sample++) {
				if (pos >= buffer.length) {
					break;
				}
				if ((cycle < 2) && (useLevel)) {
					buffer[(pos++)] = 64;
					buffer[(pos++)] = -64;
				} else {
					buffer[(pos++)] = 0;
					buffer[(pos++)] = -1;
				}
			}
		}
		return pos;
	}

	/**
	 * Fills from pos to the end, using the same 40-byte tone cycles in high-rate mode and -128
	 * otherwise; compressRange leaves -128 unchanged because (128 + 128) / 2 = 128.
	 */
	private int writeIdle(byte[] buffer, int pos) {
		while (pos < buffer.length) {
			if (this.highRate) {
				for (int sample = 0; sample < 10; sample++) {
					if (pos >= buffer.length) {
						break;
					}
					buffer[(pos++)] = -1;
					buffer[(pos++)] = 0;
				}
				for (int sample = 0; sample < 10; sample++) {
					if (pos >= buffer.length) {
						break;
					}
					buffer[(pos++)] = 0;
					buffer[(pos++)] = -1;
				}
			} else {
				buffer[(pos++)] = -128;
			}
		}
		return pos;
	}

	/**
	 * Must mirror encodeSignal byte for byte. Each waveform copy is followed by a 10-cycle tone
	 * (bitsToSamples(10) = 400 bytes), NP and PN modes send two copies, and the tone encoder adds
	 * no trailer. Changing one method without the other would size the buffers wrongly.
	 */
	private int computeSignalLength(byte[] data, WaveModeA modeA, WaveModeB modeB, ToneMode tone) {
		int length = 0;
		if ((modeA == WaveModeA.SEND_N_WAVE) || (modeA == WaveModeA.SEND_P_WAVE)) {
			length += this.waveEncoderA.measure(data) + bitsToSamples(10);
		} else if ((modeA == WaveModeA.SEND_NP_WAVE) || (modeA == WaveModeA.SEND_PN_WAVE)) {
			length += 2 * (this.waveEncoderA.measure(data) + bitsToSamples(10));
		}
		if ((modeB == WaveModeB.SEND_N_WAVE) || (modeB == WaveModeB.SEND_P_WAVE)) {
			length += this.waveEncoderB.measure(data) + bitsToSamples(10);
		} else if ((modeB == WaveModeB.SEND_NP_WAVE) || (modeB == WaveModeB.SEND_PN_WAVE)) {
			length += 2 * (this.waveEncoderB.measure(data) + bitsToSamples(10));
		}
		if (tone == ToneMode.USED) {
			length += this.toneEncoder.measure(data);
		}
		return length;
	}

	/**
	 * Writes the A copies, then the B copies, then the tone encoding, each advancing pos. N modes
	 * pass true to encode and P modes pass false; NP and PN differ only in which copy comes first.
	 */
	private int encodeSignal(byte[] data, byte[] buffer, int pos, WaveModeA modeA, WaveModeB modeB, ToneMode tone) {
		if (modeA == WaveModeA.SEND_N_WAVE) {
			pos = this.waveEncoderA.encode(data, buffer, pos, true);
			pos = writeTone(10, buffer, pos, false);
		} else if (modeA == WaveModeA.SEND_P_WAVE) {
			pos = this.waveEncoderA.encode(data, buffer, pos, false);
			pos = writeTone(10, buffer, pos, false);
		} else if (modeA == WaveModeA.SEND_NP_WAVE) {
			pos = this.waveEncoderA.encode(data, buffer, pos, true);
			pos = writeTone(10, buffer, pos, false);
			pos = this.waveEncoderA.encode(data, buffer, pos, false);
			pos = writeTone(10, buffer, pos, false);
		} else if (modeA == WaveModeA.SEND_PN_WAVE) {
			pos = this.waveEncoderA.encode(data, buffer, pos, false);
			pos = writeTone(10, buffer, pos, false);
			pos = this.waveEncoderA.encode(data, buffer, pos, true);
			pos = writeTone(10, buffer, pos, false);
		}
		if (modeB == WaveModeB.SEND_N_WAVE) {
			pos = this.waveEncoderB.encode(data, buffer, pos, true);
			pos = writeTone(10, buffer, pos, false);
		} else if (modeB == WaveModeB.SEND_P_WAVE) {
			pos = this.waveEncoderB.encode(data, buffer, pos, false);
			pos = writeTone(10, buffer, pos, false);
		} else if (modeB == WaveModeB.SEND_NP_WAVE) {
			pos = this.waveEncoderB.encode(data, buffer, pos, true);
			pos = writeTone(10, buffer, pos, false);
			pos = this.waveEncoderB.encode(data, buffer, pos, false);
			pos = writeTone(10, buffer, pos, false);
		} else if (modeB == WaveModeB.SEND_PN_WAVE) {
			pos = this.waveEncoderB.encode(data, buffer, pos, false);
			pos = writeTone(10, buffer, pos, false);
			pos = this.waveEncoderB.encode(data, buffer, pos, true);
			pos = writeTone(10, buffer, pos, false);
		}
		if (tone == ToneMode.USED) {
			pos = this.toneEncoder.encode(data, buffer, pos, true);
		}
		return pos;
	}

	/**
	 * Builds the filler tone: bitCount plain cycles filling exactly bitsToSamples(bitCount) bytes,
	 * then halved at each level change.
	 */
	private byte[] buildPreamble(int bitCount) {
		int memLen = bitsToSamples(bitCount);
		byte[] buffer = new byte[memLen];
		writeTone(bitCount, buffer, 0, false);
		compressRange(buffer);
		return buffer;
	}

	/**
	 * Each writeTone cycle is 40 bytes, so all lengths here are counted in bytes.
	 */
	private int bitsToSamples(int bits) {
		return 40 * bits;
	}

	/**
	 * Same layout as sendAudio but with a 300-cycle lead-in. A short buffer is rounded past
	 * minBufferSize to a multiple of 20: for 7000, 7000 / 20 + 1 = 351 gives 7020, and writeIdle
	 * pads the rest.
	 */
	private byte[] buildPayload(byte[] data) {
		int memLen = bitsToSamples(300);
		memLen = memLen + computeSignalLength(data, this.signalModeA, this.signalModeB, this.toneEnabled);
		if (memLen < this.minBufferSize) {
			memLen = (this.minBufferSize / 20 + 1) * 20;
		}
		byte[] buffer = new byte[memLen];
		int pos = 0;
		pos = writeTone(300, buffer, pos, true);
		pos = encodeSignal(data, buffer, pos, this.signalModeA, this.signalModeB, this.toneEnabled);
		pos = writeIdle(buffer, pos);
		compressRange(buffer);
		return buffer;
	}

	// Pulls the samples around each level change (and the first pair) halfway toward the midpoint
	private void compressRange(byte[] buffer) {
		for (int i = 0; i < buffer.length; i++, i++) {
			if (i >= 2) {
				// Compares each byte with the one two places back, which is the same slot in the
				// previous pair. On a change, both pairs are halved and the next pair is skipped.
				// For example, (-1, 0) followed by (0, -1) becomes unsigned 191, 64, 64, 191.
				if (buffer[i] != buffer[(i - 2)]) {
					buffer[(i - 2)] = ((byte) ((128 + (buffer[(i - 2)] & 0xFF)) / 2));
					buffer[i] = ((byte) ((128 + (buffer[i] & 0xFF)) / 2));
					buffer[(i - 1)] = ((byte) ((128 + (buffer[(i - 1)] & 0xFF)) / 2));
					buffer[(i + 1)] = ((byte) ((128 + (buffer[(i + 1)] & 0xFF)) / 2));
					i += 2;
				}
			} else {
				// The first pair is always halved; with the loop increment, the next index checked
				// is 4.
				buffer[0] = ((byte) ((128 + (buffer[0] & 0xFF)) / 2));
				buffer[1] = ((byte) ((128 + (buffer[1] & 0xFF)) / 2));
				i += 2;
			}
		}
	}

	/**
	 * Runs on the playback thread. Setup releases any earlier track, opens one sized to sendData,
	 * sets the volume and optional bass boost, and writes sendData when writeEnabled is set. A
	 * setup failure clears playing and returns before the cleanup below. The loop then polls
	 * pendingData, and the finally block releases the track and restores savedVolume.
	 */
	final void playLoop() {
		try {
			if (this.audioTrack != null) {
				this.audioTrack.stop();
				this.audioTrack.release();
			}
			this.audioTrack = new AudioTrack(3, 48000, 12, 3, this.sendData.length, 1);
			if (this.volumeControl != null) {
				// Whatever setVolume returns is what the finally block later restores.
				if (this.volumeOffset != 0) {
					this.savedVolume = this.volumeControl.setVolume(this.volumeControl.getMaxVolume() - this.volumeOffset);
				} else {
					this.savedVolume = this.volumeControl.getVolume();
				}
			}
			if (this.bassBoostEnabled) {
				// Bass boost failures are ignored, and playback continues without it.
				try {
					this.bassBoost = new BassBoost(0, this.audioTrack.getAudioSessionId());
					this.bassBoost.setStrength((short) 1000);
					this.bassBoost.setEnabled(true);
				} catch (Exception e2) {}
			}
			this.audioTrack.play();
			if (this.writeEnabled) {
				this.audioTrack.write(this.sendData, 0, this.sendData.length);
				this.audioTrack.flush();
			}
		} catch (Exception e) {
			logger.error("AudioTrack init error!");
			this.playing = false;
			return;
		}
		// playing is set by startPlayback, so a stop during setup ends the loop below.
		try {
			for (;;) {
				if (!this.playing) {
					break;
				}
				try {
					int waitCount = 0;
					// Waits up to five passes of 40 ms (about 200 ms) for a pending buffer. After
					// a write the passes don't sleep, so the next check comes at once. A stop seen
					// here returns through the finally cleanup.
					while (waitCount < 5) {
						if (!this.playing) {
							return;
						}
						if (this.pendingData != null) {
							break;
						}
						if (!this.pendingWritten) {
							Thread.sleep(40L);
						}
						waitCount++;
					}

					// Held across the track swap and the write, so a sender cannot replace
					// pendingData midway.
					this.bufferLock.lock();
				} catch (Exception e) {
					e.printStackTrace();
					continue;
				}
				// stays -1 unless a write call returned
				int result = -1;
				try {
					// A pending buffer gets a fresh track sized to it, with bass boost reattached
					// to the new session; pendingData is then cleared to mark it consumed.
					if (this.pendingData != null) {
						if ((this.bassBoostEnabled) && (this.bassBoost != null)) {
							this.bassBoost.release();
							this.bassBoost = null;
						}
						this.audioTrack.release();
						this.audioTrack = new AudioTrack(3, 48000, 12, 3, this.pendingData.length, 1);
						if (this.bassBoostEnabled) {
							try {
								this.bassBoost = new BassBoost(0, this.audioTrack.getAudioSessionId());
								this.bassBoost.setStrength((short) 1000);
								this.bassBoost.setEnabled(true);
							} catch (Exception e3) {}
						}
						this.audioTrack.play();
						result = this.audioTrack.write(this.pendingData, 0, this.pendingData.length);
						this.audioTrack.flush();
						this.pendingData = null;
						this.pendingWritten = true;
					} else {
						// With nothing pending, high-rate mode keeps the track fed with the filler
						// tone; otherwise only flush runs and result stays -1.
						if (this.highRate) {
							result = this.audioTrack.write(this.silenceData, 0, this.silenceData.length);
						}
						this.audioTrack.flush();
						this.pendingWritten = false;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				this.bufferLock.unlock();
				// Only the write results -3 and -2 stop playback; any other result keeps polling.
				if ((result == -3) || (result == -2)) {
					logger.error("AudioTrack error!");
					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if ((this.bassBoostEnabled) && (this.bassBoost != null)) {
					this.bassBoost.release();
					this.bassBoost = null;
				}
				// Pauses the track when its play state is not 1, then releases it; errors here are
				// logged and the fields are still reset.
				if (this.audioTrack.getPlayState() != 1) {
					this.audioTrack.pause();
				}
				this.audioTrack.release();
			} catch (Exception e) {
				logger.error("unexcept audiotrack status!");
				e.printStackTrace();
			}
			this.audioTrack = null;
			if (this.volumeControl != null) {
				this.volumeControl.setVolume(this.savedVolume);
			}
		}
	}

	/**
	 * Builds a command buffer: a 200-cycle lead-in (8000 bytes), the encodings chosen at
	 * construction, idle padding to the end, then halving at level changes. It only queues the
	 * buffer in pendingData, so playLoop must be running to play it, and an earlier buffer not yet
	 * played is replaced. Returns the position writeIdle reached.
	 */
	public int sendAudio(byte[] cmdBytes) {
		int memLen = bitsToSamples(200);
		memLen += computeSignalLength(cmdBytes, this.signalModeA, this.signalModeB, this.toneEnabled);
		if (memLen < this.minBufferSize) {
			memLen = (this.minBufferSize / 20 + 1) * 20;
		}
		logger.debug("send audio buffer memLen = " + memLen);
		byte[] buffer = new byte[memLen];
		int pos = 0;
		pos = writeTone(200, buffer, pos, true);
		pos = encodeSignal(cmdBytes, buffer, pos, this.signalModeA, this.signalModeB, this.toneEnabled);
		pos = writeIdle(buffer, pos);
		compressRange(buffer);
		LogUtils.writeLog(buffer, this.logDir, "sendAudio.log");
		// The dump needs both debug logging and a log directory, so senders built without a
		// context never print it.
		if ((logger.isDebugEnabled()) && (!"".equals(this.logDir))) {
			System.out.println("Sending Cmd:");
			for (int i = 0; i < cmdBytes.length; i++) {
				System.out.printf("%02X", new Object[] { Byte.valueOf(cmdBytes[i]) });
			}
			System.out.println();
		}
		this.bufferLock.lock();
		try {
			this.pendingData = buffer;
		} finally {
			this.bufferLock.unlock();
		}
		return pos;
	}

	/**
	 * Changes cmdBytes in place: before each measure and encode, the byte at cmdValue gets its
	 * flag bits and the byte at dataLen is recomputed by Checksum.compute(cmdBytes, 1, length -
	 * 2). For isChinese, only the tone encoding is sent, with 0x40 ORed in. Otherwise four copies
	 * follow: B P-wave ORed with 0x30, B N-wave with 0x20, A N-wave with 0x30 cleared, and A
	 * P-wave with 0x10. For an original 0x05 these are 0x35, 0x25, 0x05 and 0x15, and the caller's
	 * array ends up holding 0x15.
	 */
	public int encodeCommand(byte[] cmdBytes, int cmdValue, int dataLen, boolean isChinese) {
		int memLen = 0;
		int pos = 0;
		byte[] buffer = null;
		byte cmdLevel = cmdBytes[cmdValue];
		if (isChinese) {
			cmdBytes[cmdValue] = (byte)(cmdLevel | 0x40);
			cmdBytes[dataLen] = Checksum.compute(cmdBytes, 1, cmdBytes.length - 2);
			memLen = bitsToSamples(200);
			memLen += computeSignalLength(cmdBytes, WaveModeA.NOT_USED, WaveModeB.NOT_USED, ToneMode.USED);
			if (memLen < this.minBufferSize) {
				memLen = (this.minBufferSize / 20 + 1) * 20;
			}
			buffer = new byte[memLen];
			pos = writeTone(200, buffer, pos, true);
			pos = encodeSignal(cmdBytes, buffer, pos, WaveModeA.NOT_USED, WaveModeB.NOT_USED, ToneMode.USED);
		} else {
			// Sizes are summed per copy, using the same flag and checksum values that are encoded
			// below.
			memLen = bitsToSamples(200);
			cmdBytes[cmdValue] = (byte)(cmdLevel | 0x30);
			cmdBytes[dataLen] = Checksum.compute(cmdBytes, 1, cmdBytes.length - 2);
			memLen += computeSignalLength(cmdBytes, WaveModeA.NOT_USED, WaveModeB.SEND_P_WAVE, ToneMode.NOT_USED);
			cmdBytes[cmdValue] = (byte)(cmdLevel | 0x20);
			cmdBytes[dataLen] = Checksum.compute(cmdBytes, 1, cmdBytes.length - 2);
			memLen += computeSignalLength(cmdBytes, WaveModeA.NOT_USED, WaveModeB.SEND_N_WAVE, ToneMode.NOT_USED);
			cmdBytes[cmdValue] = (byte)(cmdLevel & 0xFFFFFFCF);
			cmdBytes[dataLen] = Checksum.compute(cmdBytes, 1, cmdBytes.length - 2);
			memLen += computeSignalLength(cmdBytes, WaveModeA.SEND_N_WAVE, WaveModeB.NOT_USED, ToneMode.NOT_USED);
			cmdBytes[cmdValue] = (byte)(cmdLevel | 0x10);
			cmdBytes[dataLen] = Checksum.compute(cmdBytes, 1, cmdBytes.length - 2);
			memLen += computeSignalLength(cmdBytes, WaveModeA.SEND_P_WAVE, WaveModeB.NOT_USED, ToneMode.NOT_USED);
			if (memLen < this.minBufferSize) {
				memLen = (this.minBufferSize / 20 + 1) * 20;
			}
			buffer = new byte[memLen];
			pos = writeTone(200, buffer, pos, true);
			// Each copy sets its own flag byte and checksum again before encoding; the sizes
			// still match since only the values differ.
			cmdBytes[cmdValue] = (byte)(cmdLevel | 0x30);
			cmdBytes[dataLen] = Checksum.compute(cmdBytes, 1, cmdBytes.length - 2);
			pos = encodeSignal(cmdBytes, buffer, pos, WaveModeA.NOT_USED, WaveModeB.SEND_P_WAVE, ToneMode.NOT_USED);
			cmdBytes[cmdValue] = (byte)(cmdLevel | 0x20);
			cmdBytes[dataLen] = Checksum.compute(cmdBytes, 1, cmdBytes.length - 2);
			pos = encodeSignal(cmdBytes, buffer, pos, WaveModeA.NOT_USED, WaveModeB.SEND_N_WAVE, ToneMode.NOT_USED);
			cmdBytes[cmdValue] = (byte)(cmdLevel & 0xFFFFFFCF);
			cmdBytes[dataLen] = Checksum.compute(cmdBytes, 1, cmdBytes.length - 2);
			pos = encodeSignal(cmdBytes, buffer, pos, WaveModeA.SEND_N_WAVE, WaveModeB.NOT_USED, ToneMode.NOT_USED);
			cmdBytes[cmdValue] = (byte)(cmdLevel | 0x10);
			cmdBytes[dataLen] = Checksum.compute(cmdBytes, 1, cmdBytes.length - 2);
			pos = encodeSignal(cmdBytes, buffer, pos, WaveModeA.SEND_P_WAVE, WaveModeB.NOT_USED, ToneMode.NOT_USED);
		}
		pos = writeIdle(buffer, pos);
		compressRange(buffer);
		this.bufferLock.lock();
		try {
			this.pendingData = buffer;
		} finally {
			this.bufferLock.unlock();
		}
		return pos;
	}

	/**
	 * Read only during playLoop setup, so it decides whether the next startPlayback writes
	 * sendData; it has no effect on later sends.
	 */
	public synchronized void setWriteEnabled(boolean enabled) {
		this.writeEnabled = enabled;
	}

	public boolean isPlaying() {
		return this.playing;
	}

	/**
	 * playing is set before the thread starts so that playLoop's first check sees it; a call while
	 * already playing does nothing.
	 */
	public synchronized void startPlayback() {
		if (!isPlaying()) {
			this.playing = true;
			this.sendThread = new Thread(new PlayerTask(this));
			this.sendThread.setPriority(10);
			this.sendThread.start();
		}
	}

	/**
	 * Clears playing, which ends playLoop's polling, and waits up to one second for the thread.
	 * Before any startPlayback, sendThread is null, and the exception from isAlive is swallowed by
	 * the empty catch.
	 */
	public void stopPlayback() {
		synchronized (this) {
			if (this.playing) {
				if (this.volumeControl != null) {
					this.volumeControl.release();
				}
				this.playing = false;
			}
			try {
				if (this.sendThread.isAlive()) {
					this.sendThread.join(1000L);
				}
			} catch (Exception e) {}
		}
	}
}
