package com.milenex.ap;

/**
 * 音频处理器（AudioStreamer 中只作字段类型）
 */
public class AudioProcessor {
}
