/*
 * Plays a chat voice message when its bubble is tapped, and downloads the audio from cloud storage
 * through UpYunVoiceUtils first if no local copy is found. onClick either posts a play request to
 * a main-looper Handler, or starts a background thread. That thread downloads through
 * downloadVoice, records the outcome in the message status, saves the message to the database, and
 * may then post the same play request. The static isPlaying, lastMessage and currentPlayListener
 * are shared by every listener instance, so starting a voice first stops whichever listener is
 * playing, and tapping the playing message again stops it. The Handler's codes are 0 to toggle
 * playback, 1 to show the progress bar and 2 to hide it.
 */
package com.rallano.util.filetransfer;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.rallano.R;
import com.rallano.activity.ChatActivity;
import com.rallano.activity.GroupChatActivity;
import com.rallano.base.EbnewApplication;
import com.rallano.bean.Message;
import com.rallano.otherutils.CommonCallBack;
import com.rallano.otherutils.CommonDBUtils;
import com.rallano.otherutils.CommonUtils;
import com.rallano.otherutils.T;
import com.rallano.otherutils.ThreadUtils;
import com.rallano.upyun.UpYunVoiceUtils;
import com.rallano.util.EbnewFilePathUtils;
import com.rallano.util.MyFileMessageUtils;
import com.rallano.xmpp.XmppCallback;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.io.File;

/**
 * 声音播放工具类
 */
public class VoicePlayClickListener implements View.OnClickListener {

	private static final String TAG = VoicePlayClickListener.class.getSimpleName();

	/**
	 * Set true only in playVoice, right before currentPlayListener is assigned, so whenever it is
	 * true currentPlayListener is non-null for the stop calls in the Handler.
	 */
	public static volatile boolean isPlaying = false;
	public static volatile boolean isDownloading = false;
	/**
	 * The message last started; its body is compared with the tapped message's body to choose
	 * between stopping and playing.
	 */
	public static Message lastMessage = null;
	public static VoicePlayClickListener currentPlayListener = null;

	private final Message message;
	ImageView voiceIconView;
	private AnimationDrawable voiceAnimation = null;
	MediaPlayer mediaPlayer = null;
	ImageView iv_read_status;
	ProgressBar progressBar;
	private BaseAdapter adapter;
	Activity activity;

	private Handler mHandler;

	/**
	 * True unless the username argument is exactly "from" (username must be non-null); it selects
	 * which static icon stopPlayVoice restores.
	 */
	boolean isFromLeft = false;

	/**
	 * 语言播放点击监听器
	 */
	public VoicePlayClickListener(Message message, ImageView imageView,
								  BaseAdapter adapter, Activity activity, String username,
								  final ProgressBar progressBar) {
		this.message = message;
		this.adapter = adapter;
		this.voiceIconView = imageView;
		this.progressBar = progressBar;
		this.activity = activity;
		if (username.equals("from")) {
			isFromLeft = false;
		} else {
			isFromLeft = true;
		}

		// Bound to the main looper so the player, icons and progress bar are handled on the UI
		// thread even when the download thread sends the codes.
		this.mHandler = new Handler(Looper.getMainLooper()){
			@Override
			public void handleMessage(android.os.Message msg) {
				if (msg.what == 0) {
					// 停止语音
					if (lastMessage != null && isPlaying == true
							&& TextUtils.equals(lastMessage.body, message.body)){
						// An equal body counts as the same message, so tapping the message that is
						// playing turns it off instead of restarting it.
						currentPlayListener.stopPlayVoice();
						return;
					}
					// 播放语音
					if (VoicePlayClickListener.isPlaying)
						currentPlayListener.stopPlayVoice();
					// Any other playing listener was stopped just above, so this one becomes the
					// single active player; the file name is the last path segment of body.
					String name = getFileName(message.body);
					playVoice(name);
				}
				if (msg.what == 1) {
					progressBar.setVisibility(View.VISIBLE);
				}
				if (msg.what == 2) {
					progressBar.setVisibility(View.GONE);
				}
			}
		};
	}

	/**
	 * 停止播放语音，并切换播放图标
	 */
	public void stopPlayVoice() {
		// The animation exists only after showAnimation has run, so a listener that never played
		// leaves its icon alone.
		if (voiceAnimation != null) {
			voiceAnimation.stop();
			if (isFromLeft) {
				voiceIconView.setImageResource(R.drawable.chatfrom_voice_playing);
			} else {
				voiceIconView.setImageResource(R.drawable.chatto_voice_playing);
			}
		}
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
		}
		isPlaying = false;
		// Refreshing the adapter lets list rows rebind their icons once playback ends.
		adapter.notifyDataSetChanged();
	}

	/**
	 * 播放语音文件
	 */
	public void playVoice(String fileName) {

		// A missing cached file returns silently, with no toast and isPlaying unchanged.
		String filePath = EbnewFilePathUtils.get().getVoiceCachePath() + fileName;
		if (!(new File(filePath).exists())) {
			return;
		}
		AudioManager audioManager = (AudioManager) activity
				.getSystemService(Context.AUDIO_SERVICE);
		mediaPlayer = new MediaPlayer();
		boolean bTemp = true;
		if (bTemp) {
			audioManager.setMode(AudioManager.MODE_NORMAL);
			audioManager.setSpeakerphoneOn(true);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		} else {
			audioManager.setSpeakerphoneOn(false);// 关闭扬声器
			// 把声音设定成Earpiece（听筒）出来，设定为正在通话中
			audioManager.setMode(AudioManager.MODE_IN_CALL);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
		}
		try {
			mediaPlayer.setDataSource(filePath);
			// prepare is synchronous, so the file is decoded before start; an unreadable file
			// throws into the catch below.
			mediaPlayer.prepare();
			mediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							// Released and nulled before stopPlayVoice runs, so that method skips
							// its own stop and release of this player.
							mediaPlayer.release();
							mediaPlayer = null;
							stopPlayVoice(); // stop animation
						}

					});
			// The shared state names this listener before audio starts, so a tap on another
			// message can stop it at once.
			isPlaying = true;
			currentPlayListener = this;
			mediaPlayer.start();
			showAnimation();
			// 保存当前播放的message
			lastMessage = message;
		} catch (Exception e) {
			e.printStackTrace();
			// The player is released and isPlaying cleared so the next tap starts from a stopped
			// state.
			mediaPlayer.release();
			mediaPlayer = null;
			isPlaying = false;
			T.showLong(activity, "语音文件无法播放");
		}
	}

	/**
	 * 显示语音播放动画
	 */
	private void showAnimation() {
		String myName = EbnewApplication.getInstance().getCurrUserJid();
		// An empty fromUser, or one equal to the current user's JID, counts as outgoing and gets
		// the outgoing animation; the cast requires both drawables to be animation lists.
		if (TextUtils.isEmpty(message.fromUser) || message.fromUser.equals(myName)) {
			voiceIconView.setImageResource(R.drawable.voice_to_icon);
			voiceAnimation = (AnimationDrawable) voiceIconView.getDrawable();
			voiceAnimation.start();
		} else {
			voiceIconView.setImageResource(R.drawable.voice_from_icon);
			voiceAnimation = (AnimationDrawable) voiceIconView.getDrawable();
			voiceAnimation.start();
		}

	}

	@Override
	public void onClick(View v) {
		// A local file is played at once; otherwise the network is checked before the download
		// thread is started.
		if (isFileExit()) {
			mHandler.sendEmptyMessage(0);
		} else {
			if (!CommonUtils.isNetWorkConnected(activity)) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						T.showLong(activity,"网络异常，请连接网络");
					}
				});
				return;
			}

			Thread cloudTest = new Thread(new Runnable() {

				// Passes the database save to ThreadUtils as a CommonCallBack inside a Message
				// tagged XmppCallback.CHILD_THREAD; after saving, a successful download plays only
				// if the hosting chat activity's isPlay flag is set.
				private void saveDb(Message myMessage) {
					final DbUtils db = CommonDBUtils.getDbUtils();
					android.os.Message msgRun = android.os.Message.obtain();
					msgRun.what = XmppCallback.CHILD_THREAD;
					msgRun.obj = new CommonCallBack() {
						@Override
						public void callBack() {
							try {
								// The table is chosen from the sender, message.fromUser.
								db.saveOrUpdate(myMessage, CommonDBUtils.getMsgTableName(message.fromUser));
								if (myMessage.status != 3) {
									if (activity instanceof ChatActivity) {
										if (((ChatActivity) activity).isPlay) {
											mHandler.sendEmptyMessage(0);
										}
									}
									if (activity instanceof GroupChatActivity) {
										if (((GroupChatActivity) activity).isPlay) {
											mHandler.sendEmptyMessage(0);
										}
									}
								}
							} catch (DbException e) {
								e.printStackTrace();
							}
						}
					};
					ThreadUtils.checkThreadAndSendMsg(msgRun);
				}

				@Override
				public void run() {
					try {
						mHandler.sendEmptyMessage(1);
						isDownloading = true;
						// 下载语音文件
						boolean isSucess = downloadVoice(message.toUser);
						mHandler.sendEmptyMessage(2);
						isDownloading = false;

						// Status 1 marks a downloaded voice and 3 a failed one; a failed message
						// is still saved but never triggers playback.
						if (isSucess) {
							message.status = 1;//下载成功，修改消息状态
						} else {
							message.status = 3;
						}

						saveDb(message);
					} catch (final Exception e) {
						e.printStackTrace();
						// An exception from the download skips saveDb; the error text is shown as
						// a toast on the main thread and the progress bar is hidden.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								e.toString();
								T.showLong(EbnewApplication.getInstance(), "下载录音文件时，云存储发生异常，异常信息如下：\r\n" + e.toString());
							}
						});
						mHandler.sendEmptyMessage(2);
					}
				}

			});

			// Shows the progress bar before the thread starts; the thread sends the same code
			// again.
			mHandler.sendEmptyMessage(1);
			cloudTest.start();
		}
	}

	/**
	 * 下载语言资源
	 */
	private boolean downloadVoice(String fileName) throws Exception {


		// Returns the storage call's own success flag; exceptions are printed and rethrown to
		// run(), which reports them.
		boolean result = false;
		try {

			File localFile = getFile(message.body);
			// 群聊
			if (message.msgType == 2) {
				// msgType 2 downloads from the group space and every other type from the private
				// space; both write to the cache file from getFile, the same path playVoice reads.
				result = UpYunVoiceUtils.downloadGroupSpace(getFileName(message.body), localFile);
			}
			// 私聊
			else {
				result = UpYunVoiceUtils.download(getFileName(message.body), localFile);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return result;
	}

	/**
	 * 获取文件
	 */
	private File getFile(String fullPath) {
		return new File(EbnewFilePathUtils.get().getVoiceCachePath() + this.getFileName(fullPath));
	}

	/**
	 * 获取文件名称
	 */
	private String getFileName(String fullPath) {
		// Keeps the last '/' segment: "voice/chat/a.amr" gives "a.amr", a body without '/' is
		// returned whole, and because split drops trailing empty strings "a/b/" gives "b".
		String[] path = fullPath.split("/");
		int size = path.length;
		String name = path[size - 1];
		return name;
	}

	/**
	 * 判断文件是否存在
	 */
	private boolean isFileExit() {
		// Looks the file up through MyFileMessageUtils, while getFile and playVoice build the
		// cache path from EbnewFilePathUtils; both must name the same file, or a downloaded voice
		// is fetched again on every tap.
		String shortPath = MyFileMessageUtils.getShortFileName(message.body);
		String voiceFullPath = MyFileMessageUtils.getVoicePath(shortPath);
		File fileTemp = new File(voiceFullPath);
		if (!fileTemp.exists()) {
			return false;
		}
		return true;

	}

}
