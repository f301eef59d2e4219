/*
 * Finds runs of regular alternating pulses in 16-bit samples and turns the periods that follow
 * them into bit sequences. decode calls findPulse to locate a run. findPulse checks lobe widths
 * and peaks against the PulseDecoderBase thresholds and returns timing from createPulseInfo at the
 * first short lobe. decode then classifies each full period as 0 or 1, passes the bits to
 * appendBits, and keeps the best candidate that has no errors.
 */
package com.newland.mobjack;

final class PulseDecoder extends PulseDecoderBase {
	/**
	 * Derives timing from the mean lobe width w = totalLength / pulseCount: unit ≈ 2w, half = w,
	 * doubles 1.5w to 2.6w, singles 0.7w to 1.4w. For 250 samples over 25 lobes this gives unit
	 * 20, half 10, minDouble 15, maxDouble 26, minSingle 7 and maxSingle 14. half uses integer
	 * division first, so 255 over 25 also gives 10.
	 */
	private static PulseInfo createPulseInfo(int pos, int totalLength, int pulseCount, int type) {
		PulseInfo info = new PulseInfo();
		info.type = type;
		info.start = pos;
		info.unit = (int) Math.round(totalLength * 2.0D / pulseCount);
		info.half = Math.round(totalLength / pulseCount);
		info.minDouble = (int) Math.ceil(1.5D * totalLength / pulseCount);
		info.maxDouble = (int) Math.ceil(1.3D * (2 * totalLength) / pulseCount);
		info.minSingle = (int) Math.floor(0.7D * totalLength / pulseCount);
		info.maxSingle = (int) Math.floor(1.4D * totalLength / pulseCount);
		return info;
	}
	
	/**
	 * With a negative pulseType, locatePreamble picks the type, and a failed search returns null.
	 * Lobes (runs of one sign) are measured while tracking each one's peak. A lobe counts when its
	 * width lies in widthRanges[type] and its peak passes the level and exceeds half the previous
	 * same-sign peak. A too-narrow, strong lobe after at least 20 accepted ones ends the run and
	 * marks the data start. Any other rejection, or more than 240 lobes, resumes the scan past
	 * that point.
	 */
	private static PulseInfo findPulse(short[] data, int pos, int endPos, int pulseType, int flags) {
		if (pulseType < 0) {
			PulseSearchResult result = locatePreamble(data, pos, endPos);
			if (result.status >= 0) {
				pulseType = result.position;
			} else {
				return null;
			}
		}
		while (pos < endPos) {
			// Only a sample beyond either level can start a run.
			if ((data[pos] > positiveLevel) || (data[pos] < negativeLevel)) {
				int pulseWidth = 0;
				int step1Height = data[pos];
				int step2Height = 0;
				int negStep2Height = 0;
				int totalLength = 0;
				int pulseCount = 0;
				while (pos < endPos) {
					if (step1Height == 0) {
						if (data[pos] != 0) {
							step1Height = data[pos];
							pulseWidth++;
						}
					} else if (step1Height > 0) {
						if (data[pos] > 0) {
							if (step1Height < data[pos]) {
								step1Height = data[pos];
							}
							pulseWidth++;
						} else if ((pulseWidth < widthRanges[pulseType][0]) || (pulseWidth > widthRanges[pulseType][1])
								|| (step1Height <= positiveLevel) || (step1Height <= step2Height)) {
							if ((pulseWidth < widthRanges[pulseType][0]) && (pulseCount >= 20)
									&& (step1Height > positiveLevel)) {
								return createPulseInfo(pos - pulseWidth, totalLength, pulseCount,
										pulseType);
							}
							break;
						}  else {
							pulseCount++;
							totalLength += pulseWidth;
							step2Height = step1Height / 2;
							if (pulseCount > 240) {
								break;
							}
							pulseWidth = 1;
							step1Height = data[pos];
						}
					} else if (data[pos] < 0) {
						if (step1Height > data[pos]) {
							step1Height = data[pos];
						}
						pulseWidth++;
					} else if ((pulseWidth < widthRanges[pulseType][0]) || (pulseWidth > widthRanges[pulseType][1])
							|| (step1Height >= negativeLevel) || (step1Height >= negStep2Height)) {
						if ((pulseWidth < widthRanges[pulseType][0]) && (pulseCount >= 20)
								&& (step1Height < negativeLevel)) {
							return createPulseInfo(pos - pulseWidth, totalLength, pulseCount,
									pulseType);
						}
						break;
					} else {
						pulseCount++;
						totalLength += pulseWidth;
						negStep2Height = step1Height / 2;
						if (pulseCount > 240) {
							break;
						}
						pulseWidth = 1;
						step1Height = data[pos];
					}
					pos++;
				}
			}
			pos++;
		}
		return null;
	}
	
	/**
	 * Tries each pulse run between pos and endPos. From the run start, it adds up two lobes per
	 * period and classifies the width. For type 1 with unit 20, 17 to 23 is 0 and 12 to 16 is 1.
	 * For type 3 with unit 40, 33 to 47 is 0 and 20 to 32 is 1. Widths within ±1 of the centre
	 * count as good bits. A bad width, a weak lobe, 3200 bits or endPos ends the run, and the next
	 * search starts there.
	 */
	public static BitSequence decode(short[] data, int pos, int endPos, int lastSeq) {
		byte[] bitBuf = null;
		BitSequence result = new BitSequence(-1);
		BitSequence candidate = null;
		int errorCount = -1;
		int bestSeq = -1;
		while (pos < endPos) {
			PulseInfo pulse = findPulse(data, pos, endPos, -1, 0);
			if (pulse != null) {
				pos = pulse.start;
			} else {
				break;
			}
			bitBuf = new byte[3200];
			candidate = new BitSequence(-1);
			int pulseWidth = 0;
			int alternateCount = 0;
			int step1Height = data[pos];
			int bitCount = 0;
			int goodBitCount = 0;
			for (; pos < endPos; pos++) {
				if (step1Height == 0) {
					if (data[pos] != 0) {
						step1Height = data[pos];
						pulseWidth++;
					}
					continue;
				}
				if (step1Height > 0) {
					if (data[pos] > 0) {
						if (step1Height < data[pos]) {
							step1Height = data[pos];
						}
						pulseWidth++;
						continue;
					} else if (step1Height > positiveLevel) {
						alternateCount++;
					} else {
						break;
					}
				} else if (data[pos] < 0) {
					if (step1Height > data[pos]) {
						step1Height = data[pos];
					}
					pulseWidth++;
					continue;
				} else if (step1Height < negativeLevel) {
					alternateCount++;
				} else {
					break;
				}
				// a bit is measured over every second zero crossing
				if (alternateCount % 2 == 0) {
					// pulseWidth is reset only here, so it spans both lobes of the period; types
					// other than 1 and 3 record no bits.
					if (pulse.type == 1) {
						if ((pulseWidth >= pulse.unit - 3.0F) && (pulseWidth <= pulse.unit + 3.0F)) {
							bitBuf[(bitCount++)] = 0;
							if ((pulseWidth >= pulse.unit - 1.0F) && (pulseWidth <= pulse.unit + 1.0F)) {
								goodBitCount++;
							}
						} else if ((pulseWidth >= pulse.unit - 6.0F - 2.0F) && (pulseWidth <= pulse.unit - 6.0F + 2.0F)) {
							bitBuf[(bitCount++)] = 1;
							if ((pulseWidth >= pulse.unit - 6.0F - 1.0F) && (pulseWidth <= pulse.unit - 6.0F + 1.0F)) {
								goodBitCount++;
							}
						} else {
							break;
						}
						if (bitCount >= 3200) {
							break;
						}
						pulseWidth = 1;
					} else if (pulse.type == 3) {
						if ((pulseWidth >= pulse.unit - 7.0F) && (pulseWidth <= pulse.unit + 7.0F)) {
							bitBuf[(bitCount++)] = 0;
							if ((pulseWidth >= pulse.unit - 1.0F) && (pulseWidth <= pulse.unit + 1.0F)) {
								goodBitCount++;
							}
						} else if ((pulseWidth >= pulse.unit - 14.0F - 6.0F) && (pulseWidth <= pulse.unit - 14.0F + 6.0F)) {
							bitBuf[(bitCount++)] = 1;
							if ((pulseWidth >= pulse.unit - 14.0F - 1.0F) && (pulseWidth <= pulse.unit - 14.0F + 1.0F)) {
								goodBitCount++;
							}
						} else {
							break;
						}
						if (bitCount >= 3200) {
							break;
						}
						pulseWidth = 1;
					}
				}
				step1Height = data[pos];
			}
			// Among candidates that appendBits leaves with no errors, the one with the most good
			// bits wins, and ties go to the lower type. errorCount holds the winning type and
			// bestSeq its good-bit count. With no clean candidate, the result stays
			// BitSequence(-1).
			if (bestSeq < 0) {
				appendBits(candidate, bitBuf, bitCount, pulse.type);
				if (candidate.errorCount() == 0) {
					errorCount = pulse.type;
					bestSeq = goodBitCount;
					result = candidate;
				}
			} else {
				appendBits(candidate, bitBuf, bitCount, pulse.type);
				if (candidate.errorCount() == 0) {
					if (goodBitCount > bestSeq) {
						errorCount = pulse.type;
						bestSeq = goodBitCount;
						result = candidate;
					} else if ((goodBitCount == bestSeq) && (pulse.type < errorCount)) {
						errorCount = pulse.type;
						bestSeq = goodBitCount;
						result = candidate;
					}
				}
			}
		}
		return result;
	}
}
