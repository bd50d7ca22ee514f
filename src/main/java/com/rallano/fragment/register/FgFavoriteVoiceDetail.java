/*
 * Shows one saved voice favorite taken from the hosting FavoriteDetailActivity: a title bar with a
 * back button and a popup delete action, the owner's avatar, name and save time, and a clip that
 * toggles playback when tapped. onCreateView wires the title bar; onActivityCreated then stores
 * the activity and fills the content, creating a VoicePlayer bound to the favorite's voice file.
 * VoicePlayer owns the MediaPlayer, the playing flag and the frame animation. Taps, clip
 * completion and onDestroy all end playback through stopPlayVoice.
 */
package com.rallano.fragment.register;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallano.R;
import com.rallano.activity.FavoriteDetailActivity;
import com.rallano.bean.Favorite;
import com.rallano.otherutils.PhotoUtils;
import com.rallano.view.ActionItem;
import com.rallano.view.TitlePopup;

import java.io.File;

public class FgFavoriteVoiceDetail extends Fragment {
	private FavoriteDetailActivity mActivity;
	private View mParent;
	private VoicePlayer voicePlayer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_favorite_voice_detail,
				container, false);
		titleHandler(view);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mParent = getView();
		mActivity = (FavoriteDetailActivity) getActivity();
		// Runs after mActivity is set, because contentHandler reads the favorite from it.
		contentHandler(mParent);
	}

	@Override
	public void onDestroy() {
		// Stops only when a clip is running, so leaving the screen ends both audio and animation.
		if (voicePlayer != null && voicePlayer.isPlaying) {
			voicePlayer.stopPlayVoice();
		}
		super.onDestroy();
	}

	private void titleHandler(View mainView) {
		TextView title_left_icon = (TextView) mainView
				.findViewById(R.id.title_left_icon);
		TextView title_text = (TextView) mainView.findViewById(R.id.title_text);
		TextView title_right_icon = (TextView) mainView
				.findViewById(R.id.title_right_icon);

		title_left_icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mActivity.finish();
			}
		});

		title_right_icon.setBackgroundResource(R.drawable.ic_actionbar_list);
		title_right_icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TitlePopup titlePopup = new TitlePopup(mActivity,
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				titlePopup.addAction(new ActionItem(mActivity, "删除",
						R.drawable.card_icon_delete));
				titlePopup.setItemOnClickListener(new OnPopmenuItemClicked());
				// 显示窗口
				titlePopup.show(v);
			}
		});

		title_text.setText("我的收藏");
	}

	/**
	 * Handles the popup built in titleHandler; position is the index of the tapped item, and both
	 * handled positions delete the favorite and close the activity.
	 */
	class OnPopmenuItemClicked implements
			com.rallano.view.TitlePopup.OnPopmenuItemClicked {

		@Override
		public void onItemClick(ActionItem item, int position) {
			Favorite favorite = mActivity.getFavorite();
			switch (position) {
			case 0:

				favorite.deleteFavorite();
				mActivity.finish();
				break;
			case 1:
				favorite.deleteFavorite();
				mActivity.finish();
				break;

			default:
				break;
			}
		}

	}

	private void contentHandler(View mainView) {
		ImageView iv_avatar = (ImageView) mainView
				.findViewById(R.id.iv_avatar);
		TextView tv_name = (TextView) mainView.findViewById(R.id.tv_name);
		TextView tv_time = (TextView) mainView.findViewById(R.id.tv_time);

		Favorite favorite = mActivity.getFavorite();

		String pathTemp = PhotoUtils.getHeaderFileFullName("", favorite.jid);
		File fileTemp = new File(pathTemp);
		// When no cached avatar file exists for the jid, the image set in the layout stays.
		if (fileTemp.exists()) {
			iv_avatar.setImageDrawable(PhotoUtils.getRoundPhoto(pathTemp,
					R.drawable.def_head_me, 8.0f));
		}
		tv_name.setText(favorite.name);
		tv_time.setText("收藏于 " + favorite.getCollectTimeAsString());

		RelativeLayout rl_content = (RelativeLayout) mainView
				.findViewById(R.id.rl_content);
		ImageView iv_content = (ImageView) mainView
				.findViewById(R.id.iv_content);
		TextView tv_length = (TextView) mainView.findViewById(R.id.tv_length);

		// The length is shown followed by two apostrophes, e.g. 5 becomes 5''.
		tv_length.setText(favorite.length + "''");

		voicePlayer = new VoicePlayer(iv_content, favorite
				.getVoiceFile().getAbsolutePath());
		rl_content.setOnClickListener(voicePlayer);

	}

	class VoicePlayer implements View.OnClickListener {
		private MediaPlayer mediaPlayer;
		private ImageView iv_content;
		private String contentPath;

		/**
		 * Volatile flag read by onClick and onDestroy to choose between stopping and starting
		 * playback.
		 */
		private volatile boolean isPlaying = false;
		private AnimationDrawable voiceAnimation;

		public VoicePlayer(ImageView iv, String contentPath) {
			iv_content = iv;
			this.contentPath = contentPath;
		}

		@Override
		public void onClick(View v) {
			if (isPlaying) {
				stopPlayVoice();
			} else {
				playVoice(contentPath);
			}
		}

		public void stopPlayVoice() {

			// Resets the icon to the static image only when an animation was started.
			if (voiceAnimation != null) {
				voiceAnimation.stop();
				iv_content.setImageResource(R.drawable.chatfrom_voice_playing);
			}

			// Skipped after completion, because the completion listener has already released and
			// cleared the player.
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.release();
			}

			isPlaying = false;
		}

		private void playVoice(String filePath) {
			// A missing file returns without changes, leaving isPlaying false so a later tap tries
			// again.
			if (!(new File(filePath).exists())) {
				return;
			}
			AudioManager audioManager = (AudioManager) mActivity
					.getSystemService(Context.AUDIO_SERVICE);
			mediaPlayer = new MediaPlayer();
			if (true) {
				audioManager.setMode(AudioManager.MODE_NORMAL);
				audioManager.setSpeakerphoneOn(true);
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			} else {
				audioManager.setSpeakerphoneOn(false);// 关闭扬声器
				audioManager.setMode(AudioManager.MODE_IN_CALL);
				// 把声音设定成Earpiece（听筒）出来，设定为正在通话中
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
			}
			try {

				// If setDataSource or prepare throws, isPlaying is still false and the catch block
				// releases the half-built player.
				mediaPlayer.setDataSource(filePath);
				mediaPlayer.prepare();
				mediaPlayer
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								// The player is released and nulled before stopPlayVoice runs, so
								// that method does not stop a finished player a second time.
								mediaPlayer.release();
								mediaPlayer = null;
								stopPlayVoice();

							}
						});

				// Set before start so that a tap during playback goes to stopPlayVoice.
				isPlaying = true;
				mediaPlayer.start();

				showAnimation();
			} catch (Exception e) {
				e.printStackTrace();
				if (mediaPlayer != null) {
					mediaPlayer.release();
					mediaPlayer = null;
				}
			}

		}

		// show the voice playing animation
		private void showAnimation() {
			iv_content.setImageResource(R.drawable.voice_from_icon);
			// The cast requires voice_from_icon to be an animation drawable resource; the
			// animation keeps running until stopPlayVoice stops it.
			voiceAnimation = (AnimationDrawable) iv_content.getDrawable();
			voiceAnimation.start();
		}

	}

}
