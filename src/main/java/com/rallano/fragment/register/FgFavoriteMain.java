/*
 * Lists the user's favorites of one type in a ListView, reading the list from the host
 * FgFavoriteActivity and refreshing it when a FavoriteDataUpdataEvent arrives on the EventBus. The
 * fragment registers with the bus in onCreate and unregisters in onDestroy, builds its adapter in
 * onActivityCreated, and keeps the inflated root through a WeakReference so later onCreateView
 * calls can reuse it. FavoriteAdapter picks one of three row layouts by favorite type and records
 * the long-pressed row in mSelectedFavorite, which the context menu then forwards or deletes.
 * Tapping a row opens FavoriteDetailActivity with the favorite's id.
 */
package com.rallano.fragment.register;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rallano.R;
import com.rallano.activity.FavoriteDetailActivity;
import com.rallano.activity.FgFavoriteActivity;
import com.rallano.base.AbsCommonAdapter;
import com.rallano.bean.Favorite;
import com.rallano.event.BaseEvent;
import com.rallano.otherutils.PhotoUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FgFavoriteMain extends Fragment {
	
	/**
	 * Held weakly so this field alone does not keep the view alive; onCreateView inflates a new
	 * one once the reference is cleared.
	 */
	protected WeakReference<View> mRootView;
	private View mParent;
	private FgFavoriteActivity mActivity;
	/**
	 * Shared with click handlers by position; it is replaced on each update event and shrunk in
	 * place when a favorite is deleted.
	 */
	ArrayList<Favorite> mFavList;
	
	private FavoriteAdapter mAdapter;
	private ListView lvFavorite;
	private ProgressBar pb_progress;
	
	/**
	 * Type of favorites shown by this instance, taken from the "type" argument and left at 0
	 * without arguments; it also serves as the context menu group id.
	 */
	private int mFavoriteType = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	/**
	 * Runs on the main thread; other BaseEvent subclasses are ignored, and an update re-reads the
	 * list for this type and hands it to the adapter.
	 */
	public void onEventMainThread(BaseEvent event){
		if (event instanceof FgFavoriteActivity.FavoriteDataUpdataEvent) {
			mFavList = mActivity.getFavorites(mFavoriteType);
			pb_progress.setVisibility(View.GONE);
			lvFavorite.setVisibility(View.VISIBLE);
			mAdapter.setList(mFavList);
			mAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A new view is inflated when none was kept or the weak reference has been cleared.
		if (mRootView == null || mRootView.get() == null) {
			View view = inflater.inflate(R.layout.layout_favorite_main, container, false);
			mRootView = new WeakReference<View>(view);
        }else{
    		// A reused view may still be attached to its old container and a view can have only
    		// one parent, so it is detached first to avoid IllegalStateException when re-added.
    		ViewGroup parent = (ViewGroup) mRootView.get().getParent();
    		if (parent != null) 
    		    parent.removeView(mRootView.get());
        }
        return mRootView.get();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		mParent  = getView();
		mActivity = (FgFavoriteActivity)getActivity();
		
		Bundle bundle = getArguments();
		if (bundle != null) {
			mFavoriteType = bundle.getInt("type");
		}
		mFavList = mActivity.getFavorites(mFavoriteType);
		
		lvFavorite = (ListView)mParent.findViewById(R.id.lv_info);
		pb_progress = (ProgressBar)mParent.findViewById(R.id.pb_progress);
		// The progress bar is hidden at once because the list is read synchronously from the
		// activity; the update event repeats the same steps.
		pb_progress.setVisibility(View.GONE);
		lvFavorite.setVisibility(View.VISIBLE);

        mAdapter = new FavoriteAdapter(mActivity, mFavList);
        lvFavorite.setAdapter(mAdapter);
        lvFavorite.setOnItemClickListener(new MyOnItemClickListener());
	}
	
	/**
	 * Set by a row's long-click listener just before the context menu is built; null until the
	 * first long press.
	 */
	private Favorite mSelectedFavorite;
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// No items are added when no row has been long-pressed yet.
		if (mSelectedFavorite == null) {
			return;
		}
		//语音收藏只能删除
		if (mSelectedFavorite.type == Favorite.TYPE_VOICE) {
			// Item ids: 1 forwards and 2 deletes; onContextItemSelected depends on them.
			// The group id is this list's type, so only this fragment handles the items.
			menu.add(mFavoriteType, 2, 0, "删除");
		}else{
			// Every non-voice type gets both items, forward listed first.
			menu.add(mFavoriteType, 1, 0, "转发");
			menu.add(mFavoriteType, 2, 0, "删除");
		}
		super.onCreateContextMenu(menu, v, menuInfo);
	}
	
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		
		// Context item selections are offered to each fragment of the activity, so items from
		// another list's group are declined with false and left to that fragment.
		if (mSelectedFavorite == null || item.getGroupId() != mFavoriteType) {
			return false;
		}

		switch(item.getItemId()){
		case 1:
			mSelectedFavorite.forwardFavorite(mActivity);
			return true;
		case 2:
			// The same object is removed from the shared list and the rows refreshed, so the
			// deleted row disappears without reloading from the activity.
			mSelectedFavorite.deleteFavorite();
			mFavList.remove(mSelectedFavorite);
			mAdapter.notifyDataSetChanged();
			return true;
		}
		
		// Ids other than 1 and 2 fall back to the default handling.
		return super.onContextItemSelected(item);
	}
	
	/**
	 * Recycles rows per favorite type; each row is registered for the context menu and gets its
	 * own click and long-click listeners.
	 */
	class FavoriteAdapter extends AbsCommonAdapter<Favorite>{
		private Context mContext;

		public FavoriteAdapter(Context context,List<Favorite> list) {
			super(list);
			mContext = context;
		}

        public boolean isEnabled(int position) {
            return true;
        }
        
        /**
         * Returns favorite.type unchanged, so every type must lie in 0 to 2 to fit
         * getViewTypeCount, as ListView requires for recycling.
         */
        public int getItemViewType(int position) {
        	Favorite favorite = list.get(position);
        	return favorite.type;
        }        
        
        /**
         * Must stay equal to the number of layouts inflated in getViewByType.
         */
        public int getViewTypeCount() {
        	//文本/图片/语音
            return 3;
        }
        
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View viewByType = getViewByType(position, convertView, parent);
			// Registering every row lets a long press on it open the menu built in
			// onCreateContextMenu.
			registerForContextMenu(viewByType);
			
			viewByType.setOnLongClickListener(new View.OnLongClickListener() {
                
                @Override
                public boolean onLongClick(View v) {
                  // Returning false leaves the long press unconsumed, so the context menu still
                  // opens after this row is recorded as selected.
                  mSelectedFavorite = list.get(position);
                  return false;
                }
            });
			
			viewByType.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                	// Same action as MyOnItemClickListener: open the detail screen for the
                	// favorite at this position by its id.
                	Favorite favorite = mFavList.get(position);
                    Intent intent = new Intent(mActivity, FavoriteDetailActivity.class);
                    intent.putExtra("id", favorite.id);
                    startActivity(intent);
                }
            });
            
            return viewByType;
		}

		private View getViewByType(final int position, View convertView, ViewGroup parent) {
			Favorite favorite = list.get(position);
			int viewType = favorite.type;
			// Layouts are inflated only for new rows; a recycled view comes from the same view
			// type, so its layout already matches.
			if (convertView == null) {
				switch(viewType){
				case 0:
					convertView = View.inflate(mContext, R.layout.item_favorite_main_text, null);
					break;
				case 1:
					convertView = View.inflate(mContext, R.layout.item_favorite_main_voice, null);
					break;
				case 2:
					convertView = View.inflate(mContext, R.layout.item_favorite_main_image, null);
					break;
				}
				// One holder class serves all three layouts; only the fields for the row's type
				// are used below.
				ViewHolder_Text holder = new ViewHolder_Text();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			}
			
			
			ViewHolder_Text holder = (ViewHolder_Text) convertView.getTag();
			String pathTemp = PhotoUtils.getHeaderFileFullName("", favorite.jid);
            File fileTemp = new File(pathTemp);
            if (fileTemp.exists()) {
            	holder.iv_avatar.setImageDrawable(PhotoUtils.getRoundPhoto(pathTemp, R.drawable.def_head_me, 8));
            } else {
            	holder.iv_avatar.setImageResource(R.drawable.def_head_me);
            }
            
            holder.tv_name.setText(favorite.name);
            holder.tv_date.setText(favorite.getCollectTimeAsString());
            
            switch (viewType) {
            case 0:
            	holder.tv_content.setText(favorite.content);
				break;
            case 1:
            	// Voice rows show the length with a seconds suffix, so a length of 5 shows as 5秒.
            	holder.tv_content.setText(favorite.length + "秒");
				break;
            case 2:
            	// Image rows load the medium-size image file through a file URI.
            	Uri uri = Uri.fromFile(favorite.getMediumImageFile());
            	holder.iv_content.setImageURI(uri);
				break;
			}
            
            return convertView;
		}
		
		class ViewHolder_Text{
		    @ViewInject(R.id.iv_avatar)
		    ImageView iv_avatar;
		    @ViewInject(R.id.tv_name)
		    TextView tv_name;
		    @ViewInject(R.id.tv_content)
		    TextView tv_content;
		    @ViewInject(R.id.iv_content)
		    ImageView iv_content;
		    @ViewInject(R.id.tv_date)
		    TextView tv_date;
		}
    }
  
    /**
     * Attached to the ListView itself and opens the detail screen by the favorite id at the tapped
     * position.
     */
    private class MyOnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Favorite favorite = mFavList.get(position);
            Intent intent = new Intent(mActivity, FavoriteDetailActivity.class);
            intent.putExtra("id", favorite.id);
            startActivity(intent);
        }
    }
}
