/*
 * Records microphone audio into an AAC file and plays AAC files back, each on its own worker
 * thread, reporting progress through a StreamListener. startRecording replaces any running
 * AacRecorder with a new one, which reads 640-byte PCM frames, passes each through noiseReducer,
 * gathers the output into 2048-byte blocks for aacJNI.encode and reports a volume per frame.
 * startPlayback stops the previous AacPlayer and starts a new one that decodes the file block by
 * block into an AudioTrack, reporting state changes and volume. The static recordBufferSize and
 * playBufferSize are set by the recorder and player constructors and used when AudioRecord and
 * AudioTrack objects are created.
 */
package com.milenex.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.SystemClock;

import com.aac.AacBuffer;
import com.aac.AacCodec;
import com.aac.aacJNI;
import com.milenex.ap.AudioProcessor;
import com.milenex.ap.M2;
import com.dorrerel.tools.AppLogs;
import com.calmevik.dorrerel.sua.MyAudioMng;
import com.evnelix.common.util.StoragePaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public final class AudioStreamer {
	
	public static interface StreamListener {
		/**
		 * 录音完毕回调
		 * @param recorder 录音器
		 * @param hasData 录音是否正常结束
		 */
		void onRecordFinished(AacRecorder recorder, boolean hasData);

		/**
		 * 播放状态转换回调
		 * @param state 播放状态
		 */
		void onStateChanged(int state);
		
		/**
		 * 播放音量回调
		 * @param value 当前距离起始播放的时间（毫秒）
		 * @param volume 目前播放音量
		 */
		void onPlayVolume(long value, float volume);
		
		/**
		 * 录音音量回调
		 * @param value 当前距离开始录音的时间（毫秒）
		 * @param volume 当前音量
		 */
		void onRecordVolume(long value, float volume);
	}

	/**
	 * 处理流和录音 
	 */
	public AudioStreamer() {
	}
	
	static {
		// Runs once at class initialization, so the native aac and ap libraries are loaded before
		// any recorder or player is built; a missing library fails class loading with
		// UnsatisfiedLinkError.
		AppLogs.printLog("", "Loading sua library...");
		System.loadLibrary("aac");
		System.loadLibrary("ap");
	}
	
	/**
	 * Shared by all recorders: each AacRecorder constructor overwrites it, and prepare and the
	 * read-failure rebuild in run use it as the AudioRecord buffer size.
	 */
	public static int recordBufferSize = 0;
	/**
	 * The starting value of 320 is replaced with 4096 when an AacPlayer is constructed.
	 */
	static int playBufferSize = 640/2;
	/**
	 * Chooses the playback stream: STREAM_MUSIC only for the MB860 model, STREAM_VOICE_CALL for
	 * every other model.
	 */
	public static int getAudioDeviceType() {
		if (Build.MODEL.equalsIgnoreCase("MB860")) {
			return AudioManager.STREAM_MUSIC;
		}
		return AudioManager.STREAM_VOICE_CALL;
	}
	/**
	 * Copied into each new recorder and player when it starts, but the player also reads this
	 * outer field directly for volume callbacks, so changing it affects a running player's volume
	 * reports and not its state reports.
	 */
	public StreamListener listener = null;
	public static void setSpeakerOn(boolean bSet) {
		if (bSet) {
			MyAudioMng.setSpeakerOn(true);
		} else {
			MyAudioMng.setSpeakerOn(false);
		}
	}
	
	AacRecorder recorder = null;
	public final boolean startRecording() {
		try {
			// The old recorder is only asked to stop, not joined, so its thread may still be
			// finishing its file while the new one is prepared.
			synchronized(this){
				if (recorder != null) recorder.requestStop();
				recorder = new AacRecorder();
				recorder.prepare();
			}
			// Set before start so that run sees the listener from its first callback. Any
			// exception, for example from prepare, is discarded and the method still returns true.
			recorder.listener = listener;
			recorder.start();
		} catch (Exception e) {
		}
		return true;
	}
	
	/**
	 * Returns false only if no recorder was ever started; the recorder finishes its file on its
	 * own thread after this returns.
	 */
	public final boolean stopRecording() {
		if (recorder != null) {
			recorder.requestStop();
			return true;
		}
		return false;
	}
	
	AacPlayer player = null;
	public final void startPlayback(String absoluteFilePath) { //播放音频
		stopPlayback(); //先停止之前的
		player = new AacPlayer();
		player.filePath = absoluteFilePath;
		player.listener = listener;
		player.start();
	}

	/**
	 * Stops the player through its running flag and releases its track without waiting for the
	 * thread; clearing the reference turns a second call into a no-op. Always returns true.
	 */
	public final boolean stopPlayback() {
		if (player != null) {
			synchronized(player) {
				player.stopPlayer();
				player = null;
			}
		}
		return true;
	}

	/**
	 * Only used to size the player's tailBuffer.
	 */
	final int queueLimit = 20;
	boolean enabled = true;
	// 为0时录音结束后补写尾部数据并关闭编码器
	int sendTail = 0;
	int counter = 0;
	/**
	 * One recording per instance, holding one AudioRecord and one encoder handle: construct it,
	 * call prepare, then start, and end it with requestStop.
	 */
	public final class AacRecorder extends Thread {
		protected StreamListener listener = null;

		public AacRecorder() {
			setName("imsr");
			sampleRate = 16000;
			// 16000 / 25 = 640 bytes per frame, which at 16-bit mono is 320 samples, or 20 ms.
			frameSize =		(sampleRate	/ 25);
			audioRecord = null;
			if(null == noiseReducer)
				noiseReducer = new M2();
			noiseReducer.Init(sampleRate, sampleRate/50, 2);
			int nMinRecBufSize = AudioRecord.getMinBufferSize(
										sampleRate, 
										AudioFormat.CHANNEL_CONFIGURATION_MONO, 
										AudioFormat.ENCODING_PCM_16BIT);
			// A negative result signals rejected parameters; clamping it to 0 makes the rounding
			// below give 0.
			if (nMinRecBufSize < 0) nMinRecBufSize = 0;
			// 缓冲区大小取整为帧长的整数倍
			int nMinRecBufPkgNum = nMinRecBufSize/frameSize
										  + (nMinRecBufSize%frameSize==0? 0 : 1);
			// Example: a minimum of 1500 bytes gives 1500 / 640 = 2, plus 1 for the remainder, so
			// 3 * 640 = 1920 bytes.
			recordBufferSize = nMinRecBufPkgNum * frameSize;
			pcmBuffer = new byte[frameSize];
		}

		protected int sampleRate;
		protected int frameSize;
		
		protected AudioRecord audioRecord;
		protected boolean recording;
		protected byte[] pcmBuffer;
		protected String outputPath = null;
		protected String textPath = null;
		protected long totalBytes = 0;
		private int encodeBufferSize = 2048; //编码器需要的数据
		AacCodec encoder = new AacCodec();
		public final String getOutputPath() { return outputPath; }

		/**
		 * Must run before start, because run calls startRecording on the AudioRecord created here;
		 * setting recording keeps the read loop going until requestStop.
		 */
		public final void prepare() {
			audioRecord = new AudioRecord(
								MediaRecorder.AudioSource.MIC, 
								sampleRate,
								AudioFormat.CHANNEL_CONFIGURATION_MONO, 
								AudioFormat.ENCODING_PCM_16BIT,
								recordBufferSize);
			recording = true;
			this.setPriority(Thread.MAX_PRIORITY);
		}

		/**
		 * With false only the AudioRecord is dropped, so the read loop can rebuild it and keep its
		 * streams; with true inputStream and outputStream are closed as well, and either may be
		 * null.
		 */
		private void releaseRecorder(boolean isCloseRecoderFile) {
			try {
				if (audioRecord != null) {
					audioRecord.stop();
					audioRecord.release();
				}
			} catch (Exception e) {}
			audioRecord = null;
			
			if( isCloseRecoderFile){ //仅在需要时关闭文件流
				try{
					if (inputStream != null) inputStream.close();
					if (outputStream != null) outputStream.close();
				}catch (Exception e) {
					
				}
			}	
		}
		
		/**
		 * Cleared once the encoder is open at the start of run and set again when the loop ends,
		 * whether normally or by exception.
		 */
		protected boolean finished = true;
		
		InputStream inputStream=null;
		FileOutputStream outputStream=null;
		public M2 noiseReducer = null;
		public AudioProcessor audioProcessor = null;
		@Override
		public final void run() {
			// Each recording gets a new file under StoragePaths.audioDir, named by the current
			// time in milliseconds; getOutputPath returns it once run has begun.
			outputPath = StoragePaths.audioDir + "/" + System.currentTimeMillis() + ".aac";
			textPath = StoragePaths.audioDir + "/text";
			AacBuffer butnull = AacCodec.newBuffer(0);
			long encodeHander = AacCodec.openEncoder(sampleRate, outputPath, butnull); //创建编码器
			boolean encoderOpen = true;
				
			finished = false;
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
			try {
				// outdata is twice encodeBufferSize, so up to 2047 leftover bytes plus one
				// 640-byte frame always fit.
				byte[] clean = new byte[frameSize];
				byte[] outdata = new byte[encodeBufferSize*2];
				int outdatalen=0;
				audioRecord.startRecording();
				int toReadlen = frameSize;
				int curReadlen=0;
				if (listener != null) listener.onRecordVolume(0, 0);
				long startTime= System.currentTimeMillis(); 
				while (recording) {
					// Reads into pcmBuffer at offset curReadlen so partial reads add up. Example:
					// a read of 400 bytes leaves toReadlen at 240 for the next read at offset 400.
					int nReads = audioRecord.read(pcmBuffer, curReadlen, toReadlen);
					
					if (nReads < 0) {
						// A negative result after requestStop is taken as the end of recording,
						// not as an error.
						if (!recording) break;
						// 读取失败时重建录音器
						releaseRecorder(false);
						boolean ResetRecord=false;
						try {
							audioRecord = new AudioRecord(
									MediaRecorder.AudioSource.MIC, 
									sampleRate,
									AudioFormat.CHANNEL_CONFIGURATION_MONO, 
									AudioFormat.ENCODING_PCM_16BIT,
									recordBufferSize);
							// If the new AudioRecord is not initialized, one retry follows after 5
							// ms; a second failure breaks the loop, which still runs the tail
							// encoding and reports the recording as finished with data.
							if(audioRecord.getState()!=AudioRecord.STATE_INITIALIZED){
								ResetRecord=true;
								SystemClock.sleep(5);
								releaseRecorder(false);									
								audioRecord = new AudioRecord(
										MediaRecorder.AudioSource.MIC, 
										sampleRate,
										AudioFormat.CHANNEL_CONFIGURATION_MONO, 
										AudioFormat.ENCODING_PCM_16BIT,
										recordBufferSize);						
								if(audioRecord.getState()!=AudioRecord.STATE_INITIALIZED){
									releaseRecorder(false);	
									break;
								}
							}
							else{
								SystemClock.sleep(2);
							}	
							if(ResetRecord) SystemClock.sleep(2);
							audioRecord.startRecording();
						} catch (Exception e) {
						}
				
						// A partly filled frame is dropped after a rebuild, and reading restarts
						// at offset 0.
						toReadlen = frameSize;
						curReadlen = 0;
						continue;
					} 
					
					// 凑满一帧再处理
					curReadlen += nReads;
					if (curReadlen < frameSize) {
						toReadlen = frameSize - curReadlen;
						continue;
					}
					toReadlen = frameSize;
					curReadlen = 0;
					noiseReducer.Process(pcmBuffer, clean);	
					
					// Appends 640 processed bytes after the pending ones. Example: after four
					// frames outdatalen is 2560, so 2048 bytes are encoded and the 512 left over
					// move to the front.
					int len2=sampleRate / 25;
					int j;
					for(int i=0;i<len2;i++)
					{
						j=i+outdatalen;
						outdata[j]=clean[i];
					}
					outdatalen=outdatalen+len2;
					if(outdatalen>=encodeBufferSize){
						aacJNI.encode(encodeHander, outdata, encodeBufferSize);
						outdatalen=outdatalen-encodeBufferSize;
						for(int i=0;i<outdatalen;i++){	
							outdata[i] = outdata[i+encodeBufferSize];
						}
					}
					totalBytes += nReads;
					// Milliseconds since the read loop began, reported together with this frame's
					// volume.
					long timer=System.currentTimeMillis()-startTime;
					float volume = computeVolume(pcmBuffer);
					AppLogs.printLog("alice", "volume="+volume);
					if (listener != null) {
						listener.onRecordVolume(timer, volume);
					}
				}
				// Zero-pads the pending bytes to a full block and encodes it, then encodes a
				// second block that is all zeros before closing the encoder.
				if(sendTail==0){
					for(int i=outdatalen;i<encodeBufferSize;i++)
					{
						outdata[i]=0;
					}			
					aacJNI.encode(encodeHander, outdata, encodeBufferSize);
					//编码尾部数据两次
					for(int i=0;i<outdatalen;i++)
					{
						outdata[i]=0;
					}			
					aacJNI.encode(encodeHander, outdata, encodeBufferSize);
					aacJNI.closeEncoder(encodeHander);
					encoderOpen = false;
				}
				releaseRecorder(true);
				pcmBuffer = null;
				finished = true;
				if (listener != null) listener.onRecordFinished(this, true);
				return;
			} catch (Exception eO) {
				// Closes the encoder only if the tail code had not closed it; hasData is true only
				// when a stop had already been requested.
				if (sendTail==0 && encoderOpen) aacJNI.closeEncoder(encodeHander);
				releaseRecorder(true);
				finished = true;
				AppLogs.printException("bob", eO);
				if (listener != null) listener.onRecordFinished(this, !recording);
			}
		}
		
		protected final void requestStop() {
			recording = false;
			// The recorder is stopped from the calling thread. This makes a blocked read in run
			// return so the loop can see the cleared flag; run then releases it.
			AudioRecord ar = audioRecord;
			try {
				if (ar != null) ar.stop();
			} catch (Exception e) {}
			System.gc();
		}
	}

	/**
	 * Decodes one AAC file with AacCodec into its own AudioTrack; it reports state 1 at start, 2
	 * at a normal end unless stopPlayer was called, and -1 when the file is missing or the track
	 * is not initialized.
	 */
	public final class AacPlayer extends Thread {
		protected byte[] pcmBuffer = null;
		protected byte[] tailBuffer = null;
		boolean stopped=false;
		protected StreamListener listener = null;
		protected String filePath = null;
		protected long position=0;
		InputStream inputStream = null;
		protected boolean running = false;
		public boolean finished = true;
		int sampleRate = 0;
		private String tempPath = null;

		public AacPlayer() {
			tempPath = StoragePaths.audioDir+"/text2";
			StoragePaths.ensureFileExists(new File(tempPath));
			audioTrack = null;
			setName("imst");
			try{
				running = true;
				sampleRate = 16000;
				// (16000 / 8000) * 2048 = 4096 bytes, also stored in the shared playBufferSize.
				int nBufSize = (int)(sampleRate/8000)*2048;	
				playBufferSize = nBufSize;
				
				audioTrack = new AudioTrack( getAudioDeviceType(),  //只有STREAM_VOICE_CALL可以把回声消除掉，但只能通过handfree外放播放
						sampleRate,
						AudioFormat.CHANNEL_CONFIGURATION_MONO,
						AudioFormat.ENCODING_PCM_16BIT,
						playBufferSize,
						AudioTrack.MODE_STREAM);
				pcmBuffer = new byte[playBufferSize];
				tailBuffer = new byte[queueLimit];
			} catch (Exception e) {
				AppLogs.printException(e);
			}		
		}

		protected AudioTrack audioTrack = null;
		/**
		 * Locks the track so that this stop and release cannot interleave with a write in run,
		 * which locks the same object; stopPlayer calls this from another thread.
		 */
		private void releaseTrack() {
			try {
				if (audioTrack != null) {
					synchronized (audioTrack) {
						try {
							audioTrack.stop();
							audioTrack.release();
						} catch (Exception e) {}
						audioTrack = null;
					}
				}
			} catch (Exception e) {
				AppLogs.printException(e);
				audioTrack = null;
			}
		}

		/**
		 * Used when playback cannot start: it reports -1 and leaves no track.
		 */
		private void reset() {
			releaseTrack();
			finished = true;
			notifyState(-1);
		}

		private void notifyState(int state) {
			if (listener != null) listener.onStateChanged(state);
		}


		@Override
		public final void start() {
			running = true;
			super.start();
		}

		@Override
		public final void run(){
			finished = false;
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
			if (!StoragePaths.fileExists(filePath)) {
				reset();
				return;
			}
			if (audioTrack != null && audioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
				reset();
				return;
			}
			
			// decoderOpen lets the catch block close the handle only if it was opened and not yet
			// closed.
			long decodeHander = 0;
			boolean decoderOpen = false;
			try{
				long oldTime= System.currentTimeMillis();
				notifyState(1);                                  
				inputStream = new FileInputStream(filePath);
				System.gc();
				if (audioTrack != null) {
					synchronized (audioTrack) {
				audioTrack.play();
					}
				}
				new AacCodec();
				AacBuffer butnull = AacCodec.newBuffer(0);
				decodeHander = AacCodec.openDecoder(filePath, sampleRate, butnull);
				decoderOpen = true;
				
				pcmBuffer = new byte[playBufferSize];
				// Each pass decodes into pcmBuffer and writes the byte count given in outsize; a
				// non-zero decode result ends the loop.
				while (running) {
						AacBuffer outsize = AacCodec.newBuffer(playBufferSize);
					
					int i = AacCodec.decode(decodeHander, pcmBuffer, outsize);
					
					if (i != 0) {
						break;
					}
					// The field is copied because releaseTrack may null it on another thread;
					// stopPlayer clears running before releasing, so checking running under the
					// lock skips writes to a released track.
					AudioTrack track = audioTrack;
					if (track != null) {
						synchronized (track) {
					if (running) track.write( pcmBuffer, 0, AacCodec.getValue(outsize));
						}
					}
					long timer= System.currentTimeMillis()-oldTime;
					float volume = computeVolume(pcmBuffer);
					AppLogs.printLog("alice", "volume="+volume);
					// Volume reports go to the outer AudioStreamer listener, but state changes use
					// this player's own listener.
					if (AudioStreamer.this.listener != null) AudioStreamer.this.listener.onPlayVolume(timer, volume);
					
				}
				
				//尾部数据
				for(int n=0;n<640;n++){
					pcmBuffer[n]=0;
				}			
				AudioTrack tailTrack = audioTrack;
				if (tailTrack != null) {
					synchronized (tailTrack) {
						tailTrack.write(pcmBuffer, 0, 640);
					}
				}
				
				aacJNI.closeDecoder(decodeHander);
				decoderOpen = false;
				releaseTrack();
				finished = true;
				// stopPlayer sets stopped, which suppresses the end-of-playback state 2.
				if(!stopped)
					notifyState(2);
				return;
			}
			catch (Exception eO) {
				if (decoderOpen) aacJNI.closeDecoder(decodeHander);
				running = false;
				releaseTrack();
				finished = true;
				AppLogs.printException(eO);
				if (!running)
					if(!stopped)
						notifyState(2);
			}
			finally{
				System.gc();
			}
		}
		
		/**
		 * Called from the controlling thread: the loop exits after its current decode, and later
		 * writes are skipped because running is false.
		 */
		protected final void stopPlayer() {
			this.running = false;
			this.stopped = true;
			releaseTrack();
		}
	}
	
	/**
	 * 按16位采样计算平均幅度作为音量
	 */
	public static float computeVolume(byte[] buff) {	
		long sum =0 ;
		int len = buff.length;
		int x;
		// Builds each sample from a byte pair, low byte first. Example: bytes 0,1 and 0,-1 give
		// 256 and -256, so the sum 512 over 2 samples is 256, and 256 / 128 = 2.
		for (int i = 0; i < len - 1; i += 2) {
			x = buff[i + 1] * 256 + buff[i];
			sum += Math.abs(x);          
		}
		// Integer division drops fractions before the result becomes a float; a buffer shorter
		// than 2 bytes makes len / 2 zero and throws ArithmeticException.
		long volume= sum / (len / 2)/128; 
		
		AppLogs.printLog("alice", "Volume " + volume);
		return volume;
	}
}
