package com.milenex.ap;

/**
 * 录音降噪器：按帧处理 16 位单声道 PCM（小端）。
 * 帧能量低于噪声门限时按模式衰减（底噪），否则原样输出。
 */
public class M2 {

	private int sampleRate;
	private int frameSamples;
	private int mode;

	/**
	 * @param sampleRate   采样率
	 * @param frameSamples 每帧采样数
	 * @param mode         降噪强度，越大门限越高
	 */
	public int Init(int sampleRate, int frameSamples, int mode) {
		this.sampleRate = sampleRate;
		this.frameSamples = frameSamples;
		this.mode = mode;
		return 0;
	}

	public int Process(byte[] in, byte[] out) {
		// At most frameSamples samples are processed, and never more than the shorter buffer
		// holds.
		int samples = Math.min(Math.min(in.length, out.length) / 2, frameSamples);
		long energy = 0;
		for (int i = 0; i < samples; i++) {
			// Little-endian sample. The short cast restores the sign, so 0xFF 0xFF reads as -1.
			int s = (short) ((in[2 * i] & 0xff) | (in[2 * i + 1] << 8));
			energy += (long) s * s;
		}
		double rms = samples > 0 ? Math.sqrt((double) energy / samples) : 0;
		// 门限：强度 1..3 对应约 -60..-48 dBFS
		double gate = 32768.0 * Math.pow(10, (-66 + 6 * Math.max(1, mode)) / 20.0);
		// With mode 1 the gate is 32768 × 10^-3 ≈ 33, and with mode 3 it is ≈ 130. A mode below 1
		// counts as 1. Shifting by 3 divides a quiet frame by 8 and keeps the sign.
		int shift = rms < gate ? 3 : 0;
		for (int i = 0; i < samples; i++) {
			int s = (short) ((in[2 * i] & 0xff) | (in[2 * i + 1] << 8));
			s >>= shift;
			out[2 * i] = (byte) s;
			out[2 * i + 1] = (byte) (s >> 8);
		}
		// Bytes past the frame, including an odd trailing byte, are copied unchanged.
		for (int i = samples * 2; i < Math.min(in.length, out.length); i++) {
			out[i] = in[i];
		}
		return 0;
	}
}
