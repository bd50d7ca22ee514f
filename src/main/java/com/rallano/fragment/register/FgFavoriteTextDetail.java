/*
 * Shows one text favorite on a detail screen inside FavoriteDetailActivity, which supplies the
 * Favorite through getFavorite(). onCreateView inflates the layout and wires the title bar.
 * onActivityCreated stores the host activity and fills in avatar, name, text and collection time.
 * The title popup offers forward and delete for the shown favorite.
 */
package com.rallano.fragment.register;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallano.R;
import com.rallano.activity.FavoriteDetailActivity;
import com.rallano.bean.Favorite;
import com.rallano.otherutils.PhotoUtils;
import com.rallano.view.ActionItem;
import com.rallano.view.TitlePopup;

import java.io.File;

public class FgFavoriteTextDetail extends Fragment {

	private View mParent;
	/**
	 * Assigned in onActivityCreated by casting getActivity(), so the host must be
	 * FavoriteDetailActivity or the cast throws.
	 */
	private FavoriteDetailActivity mActivity;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_favorite_text_detail, container, false);
		
		// Wired before mActivity is set; this works because the title listeners read mActivity
		// only when tapped.
		titleHandler(view);
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		mParent  = getView();
		mActivity = (FavoriteDetailActivity)getActivity();
		
		contentHandler(mParent);
	}
	
	private void titleHandler(View mainView){
		TextView title_left_icon = (TextView)mainView.findViewById(R.id.title_left_icon);
		TextView title_text = (TextView)mainView.findViewById(R.id.title_text);
		TextView title_right_icon = (TextView)mainView.findViewById(R.id.title_right_icon);
		
		title_left_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    mActivity.finish();
			}
		});
		
		// The right icon shows a list drawable, and each tap builds a new popup.
		title_right_icon.setBackgroundResource(R.drawable.ic_actionbar_list);
		title_right_icon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TitlePopup titlePopup = new TitlePopup(mActivity, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

				// Add order fixes positions: forward is 0 and delete is 1, matching the switch in
				// OnPopmenuItemClicked.
				titlePopup.addAction(new ActionItem(mActivity, "转发", R.drawable.card_icon_remark));
				titlePopup.addAction(new ActionItem(mActivity, "删除", R.drawable.card_icon_delete));
				titlePopup.setItemOnClickListener(new OnPopmenuItemClicked());
				titlePopup.show(v);
			}
		});
		
		title_text.setText("我的收藏");
	}
	
	
	private void contentHandler(View mainView){
		ImageView iv_avatar = (ImageView)mainView.findViewById(R.id.iv_avatar);
		TextView tv_name = (TextView)mainView.findViewById(R.id.tv_name);
		TextView tv_content = (TextView)mainView.findViewById(R.id.tv_content);
		TextView tv_time = (TextView)mainView.findViewById(R.id.tv_time);
		
		final Favorite favorite = mActivity.getFavorite();
		String pathTemp = PhotoUtils.getHeaderFileFullName("", favorite.jid);
        File fileTemp = new File(pathTemp);
        // The avatar is replaced only when a header file exists for the favorite's jid; otherwise
        // the layout's default stays.
        if (fileTemp.exists()) {
            iv_avatar.setImageDrawable(PhotoUtils.getRoundPhoto(pathTemp, R.drawable.def_head_me, 8));
        }
        
        tv_name.setText(favorite.name);
        tv_content.setText(favorite.content);
        tv_time.setText("收藏于 " + favorite.getCollectTimeAsString());
	}
	
	
	/**
	 * Maps popup positions to actions and re-reads the Favorite from the activity at tap time;
	 * other positions do nothing.
	 */
	class OnPopmenuItemClicked implements TitlePopup.OnPopmenuItemClicked{

		@Override
		public void onItemClick(ActionItem item, int position) {
			final Favorite favorite = mActivity.getFavorite();
			
			switch(position){
			case 0:
				favorite.forwardFavorite(mActivity);
				break;
			case 1:
				// After the favorite is deleted, the activity is finished, returning to the screen
				// that opened it.
				favorite.deleteFavorite();
				mActivity.finish();
				break;
			}
		}
		
	}
}
