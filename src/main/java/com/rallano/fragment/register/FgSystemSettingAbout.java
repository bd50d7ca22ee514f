/*
 * An About screen that shows the app's version name and a two-entry list: rate the app and check
 * for updates. The fragment registers on the default EventBus in onCreate and unregisters in
 * onDestroy, so it receives events for its whole lifetime. Choosing "rate" opens the market page
 * for this package. Choosing "check for updates" shows a progress dialog and starts a
 * CheckVersionInterface with the AFTERLOGIN entrance. The matching CheckVersionEvent comes back
 * through onEventMainThread, which closes the progress dialog and shows either a toast or the
 * DialogUtils upgrade dialog. The host activity must be an FgActivitySingle.
 */
package com.rallano.fragment.register;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.rallano.R;
import com.rallano.activity.FgActivitySingle;
import com.rallano.base.AbsCommonAdapter;
import com.rallano.bean.input.UiSystemSettingModuleInput;
import com.rallano.event.BaseEvent;
import com.rallano.event.CheckVersionEvent;
import com.rallano.otherutils.DialogUtils;
import com.rallano.otherutils.ProgressDlgUtil;
import com.rallano.util.PackageUtil;
import com.rallano.view.TitleView;
import com.rallano.xmpp.baseinterface.CheckVersionInterface;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class FgSystemSettingAbout extends Fragment {

	private TitleView mTitle;
	private ListView lvInfo;
	private TextView tvVersion;
	private FragmentActivity mActivity;
	private View mParent;
	private SystemSettingAboutAdapter mAdapter;
	/**
	 * Position 0 is rating and position 1 is the version check; both the adapter and the click
	 * listener depend on this order.
	 */
	private static ArrayList<String> mDataList = new ArrayList<String>();
	private UiSystemSettingModuleInput mInput;
	/**
	 * Read once in onActivityCreated; used by the header text view and by list row 1.
	 */
	private String mVersionName;
	
	static{
		mDataList.add("去评分");
		mDataList.add("检查版本更新");
	}
	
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
	 * Under EventBus's naming convention, this is called on the main thread for every posted
	 * BaseEvent or subclass. Events that are not CheckVersionEvent fall through with no effect.
	 */
	public void onEventMainThread(BaseEvent event) {

		if (event instanceof CheckVersionEvent) {

			CheckVersionEvent checkVersionEvent = (CheckVersionEvent) event;
			// Only results for the AFTERLOGIN entrance are handled, since that is the entrance
			// this screen uses. Results from other entrances leave the progress dialog alone.
			if (checkVersionEvent.checkVersionEntrance.equals(CheckVersionInterface.CheckVersionEntrance.AFTERLOGIN)) {

				// Stopped before branching, so both success and failure close the progress dialog.
				ProgressDlgUtil.stopProgressDlg();
				
				if (checkVersionEvent.isSuccess) {
					// Type 0 means already up to date. Types 1 and 2 both open the same dialog and
					// pass the type along, so any difference between them is left to DialogUtils.
					// Other values show nothing.
					switch (checkVersionEvent.upgradetype) {

					case 0:
						com.rallano.otherutils.T.showShort(getActivity(),
								"当前已经是最新版本！");
						break;

					case 1:
						DialogUtils
								.getInstance()
								.checkVersionDialog(
										getActivity(),
										checkVersionEvent.upgradetype,
										checkVersionEvent.url,
										checkVersionEvent.desc, null);
						break;

					case 2:
						DialogUtils
								.getInstance()
								.checkVersionDialog(
										getActivity(),
										checkVersionEvent.upgradetype,
										checkVersionEvent.url,
										checkVersionEvent.desc, null);
						break;

					}

				} else {
					// The failure branch also shows a toast.
					com.rallano.otherutils.T.showShort(getActivity(), "版本更新失败，请重试！");
				}

			}

		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.layout_system_setting_about, container, false);
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mVersionName = PackageUtil.getVersionName(getActivity());
		
		mParent = getView();
		
		mActivity = getActivity();
		
		mInput = ((FgActivitySingle)mActivity).getInputBean();
		
		mTitle = (TitleView) mParent.findViewById(R.id.titleView);
		mTitle.setLeftButton(new TitleView.OnLeftButtonClickListener() {
			
			@Override
			public void onClick(View button) {
				((FgActivitySingle)mActivity).finish();
			}
		});
		
		tvVersion = (TextView) mParent.findViewById(R.id.tv_version);
		tvVersion.setText(mVersionName);
		
		lvInfo = (ListView) mParent.findViewById(R.id.lv_info);
		mAdapter = new SystemSettingAboutAdapter(mActivity, mDataList);
		lvInfo.setAdapter(mAdapter);
		lvInfo.setOnItemClickListener(new MyOnItemClickListener());
	}
	
	class SystemSettingAboutAdapter extends AbsCommonAdapter<String> {

		private ViewHolder viewHolder;
		private Context mContext;

		public SystemSettingAboutAdapter(Context context, List<String> list) {
			super(list);
			mContext = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			//版本更新
			if(position == 1){
				
				// Row 1 is always inflated fresh, ignoring convertView, and gets no ViewHolder
				// tag. It shows the title plus the current version name.
				convertView = View.inflate(mContext, R.layout.item_system_setting_about_item2, null);
				
				TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
				tvTitle.setText(list.get(position));
				
				TextView tvVersion = (TextView) convertView.findViewById(R.id.tv_version);
				tvVersion.setText(mVersionName);
				
			}else{
				
				String title = list.get(position);

				// A recycled view coming from row 1 has no ViewHolder tag, so the instanceof test
				// fails and a new item1 layout is inflated instead of the wrong layout being
				// reused.
				if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
					convertView = View.inflate(mContext,
							R.layout.item_system_setting_about_item1, null);
					viewHolder = new ViewHolder();
					viewHolder.tvTitle = (TextView) convertView
							.findViewById(R.id.tv_title);

					convertView.setTag(viewHolder);
				}

				viewHolder = (ViewHolder) convertView.getTag();
				viewHolder.tvTitle.setText(title);
			
			}

			return convertView;
		}

		class ViewHolder {
			public TextView tvTitle;
		}

	}
	
	private class MyOnItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			switch (position) {
			
			case 0:
				//去评分
				Uri uri = Uri.parse("market://details?id="+mActivity.getPackageName());
				Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					// If no installed app handles the market scheme, startActivity throws
					// ActivityNotFoundException, which is turned into a toast.
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					com.rallano.otherutils.T.showShort(getActivity(), "未找到应用市场！");
				}

				break;
				
			case 1:
				//检查版本更新
				ProgressDlgUtil.showProgressDlg("请稍候……", getActivity(), false, 0);
				
				// The progress dialog stays up until onEventMainThread receives a
				// CheckVersionEvent that carries this same AFTERLOGIN entrance.
				new CheckVersionInterface(CheckVersionInterface.CheckVersionEntrance.AFTERLOGIN)
				.checkVersionEx();
				
				break;
						
			default:
				break;
			}
			
		}
		
	} 
	

}
