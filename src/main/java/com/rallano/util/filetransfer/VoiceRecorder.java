package com.rallano.util.filetransfer;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.SystemClock;

import com.rallano.otherutils.L;
import com.rallano.util.EbnewFilePathUtils;

import java.io.File;
import java.io.IOException;

/**
 * 录音工具类，录成 amr 文件放在语音缓存目录下
 */
public class VoiceRecorder {

	private static final String TAG = VoiceRecorder.class.getSimpleName();

	/**
	 * 话筒音量图片的帧数，发给 handler 的 what 在 0..MIC_LEVELS-1 之间
	 */
	private static final int MIC_LEVELS = 14;
	private static final int MIC_REFRESH_MILLIS = 100;

	/**
	 * False when the last recording left no file behind (typically no microphone permission), so
	 * the caller should not report a zero length as "too short".
	 */
	public boolean recordingRights = true;

	private final Handler micImageHandler;
	private MediaRecorder recorder;
	private boolean isRecording = false;
	private long startTime;
	private File voiceFile;

	/**
	 * 录音
	 * @param micImageHandler 录音中收到 what 为音量等级（0..13）的消息
	 */
	public VoiceRecorder(Handler micImageHandler) {
		this.micImageHandler = micImageHandler;
	}

	/**
	 * 开始录音
	 * @param appKey 未使用
	 * @param toChatUserName 对方用户名，用于文件名
	 * @return 录音文件路径
	 */
	public String startRecording(String appKey, String toChatUserName, Context context) {
		// A recording still running is thrown away before a new one starts.
		discardRecording();
		recordingRights = true;
		File dir = new File(EbnewFilePathUtils.get().getVoiceCachePath());
		if (!dir.exists()) {
			dir.mkdirs();
		}
		voiceFile = new File(dir, toChatUserName + System.currentTimeMillis() + ".amr");
		synchronized (this) {
			recorder = new MediaRecorder();
			try {
				recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
				recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				recorder.setOutputFile(voiceFile.getAbsolutePath());
				recorder.prepare();
				recorder.start();
			} catch (IOException e) {
				releaseRecorder();
				deleteVoiceFile();
				throw new IllegalStateException("录音初始化失败", e);
			} catch (RuntimeException e) {
				releaseRecorder();
				deleteVoiceFile();
				throw e;
			}
			isRecording = true;
			startTime = SystemClock.elapsedRealtime();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					int level = getMicLevel();
					if (level < 0) {
						break;
					}
					micImageHandler.sendEmptyMessage(level);
					try {
						Thread.sleep(MIC_REFRESH_MILLIS);
					} catch (InterruptedException e) {
						break;
					}
				}
			}
		}).start();
		L.d(TAG, "start recording: " + voiceFile.getAbsolutePath());
		return voiceFile.getAbsolutePath();
	}

	/**
	 * 停止录音
	 * @return 录音时长（秒）；不足 1 秒或没有录到文件时为 0。没有录到文件时 recordingRights 置为 false
	 */
	public int stopRecoding() {
		long endTime;
		synchronized (this) {
			if (recorder == null) {
				return 0;
			}
			endTime = SystemClock.elapsedRealtime();
			try {
				recorder.stop();
			} catch (RuntimeException e) {
				// stop() throws when no audio data was received.
				L.e(TAG, "stop recording failed: " + e.toString());
			}
			releaseRecorder();
		}
		if (voiceFile == null || !voiceFile.exists() || voiceFile.length() == 0) {
			recordingRights = false;
			deleteVoiceFile();
			return 0;
		}
		int seconds = (int) ((endTime - startTime) / 1000);
		if (seconds <= 0) {
			deleteVoiceFile();
			return 0;
		}
		L.d(TAG, "voice recorded: " + voiceFile.getAbsolutePath() + ", " + seconds + "s");
		return seconds;
	}

	/**
	 * 放弃正在进行的录音，删除录音文件。已经 stopRecoding 的录音不受影响
	 */
	public void discardRecording() {
		synchronized (this) {
			if (recorder == null) {
				return;
			}
			try {
				recorder.stop();
			} catch (RuntimeException e) {
				// stop() throws when no audio data was received; the file is deleted anyway.
			}
			releaseRecorder();
		}
		deleteVoiceFile();
	}

	/**
	 * 录音文件的完整路径
	 */
	public String getRecordName() {
		return voiceFile == null ? null : voiceFile.getAbsolutePath();
	}

	/**
	 * Level 0..13 from the loudest sample since the previous call, or -1 once recording has ended.
	 */
	private synchronized int getMicLevel() {
		if (!isRecording || recorder == null) {
			return -1;
		}
		int amplitude;
		try {
			amplitude = recorder.getMaxAmplitude();
		} catch (RuntimeException e) {
			return -1;
		}
		int level = amplitude * MIC_LEVELS / 32768;
		if (level < 0) {
			level = 0;
		} else if (level >= MIC_LEVELS) {
			level = MIC_LEVELS - 1;
		}
		return level;
	}

	private synchronized void releaseRecorder() {
		isRecording = false;
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
	}

	private void deleteVoiceFile() {
		if (voiceFile != null && voiceFile.exists()) {
			voiceFile.delete();
		}
		voiceFile = null;
	}
}
