/*
 * Shows the provinces supplied by the host activity's region helper as a list and lets the user
 * pick one. All wiring happens in onActivityCreated because it casts getActivity() to
 * PrivateInfoSettingFgActivity and reads that activity's input bean and province list. A tap is
 * accepted only while the network is connected. It writes the chosen province name into the input
 * bean and then passes the row position to the host's onRegionItemClick. The back button hands
 * control to the host's onCancelClick, and tapping the background hides the soft keyboard.
 */
package com.rallano.fragment.register;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallano.R;
import com.rallano.activity.PrivateInfoSettingFgActivity;
import com.rallano.base.AbsCommonAdapter;
import com.rallano.base.EbnewApplication;
import com.rallano.bean.input.UiPrivateSettingModuleInput;
import com.rallano.otherutils.CommonUtils;
import com.rallano.otherutils.T;
import com.rallano.util.ImmUtil;
import com.rallano.view.TitleView;

import java.util.ArrayList;
import java.util.List;

public class FgPrivateInfoRegion extends Fragment {

	private TitleView mTitle;
	
	/**
	 * Read by onCreateView for inflation; this is the same layout FgPrivateInfoSettingSub inflates
	 * when its "from" argument is 4.
	 */
	private int mFragmentContainer = R.layout.layout_private_info_region;// 本Fragment所在的背景容器
	
	private FragmentActivity mActivity;
	
	private View mParent;
	
	private UiPrivateSettingModuleInput mInput;
	
	private ListView lvInfo;
	
	private ArrayList<String> mDataList;
	
	/** 省份 */
	private ProvinceAdapter mAdapter;

	private RelativeLayout rlParent;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(mFragmentContainer, container, false);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		mParent = getView();
		mActivity = getActivity();
		// The host must be a PrivateInfoSettingFgActivity; the province chosen below is written
		// into the bean returned here.
		mInput = ((PrivateInfoSettingFgActivity)mActivity).getInputBean();

		// 标题栏相关
		mTitle = (TitleView) mParent.findViewById(R.id.titleView);
		
		mTitle.setLeftButton(new TitleView.OnLeftButtonClickListener() {

			@Override
			public void onClick(View button) {
				((PrivateInfoSettingFgActivity)mActivity).onCancelClick();
			}
		});
		// Only a back action is offered, because tapping a province row is itself the
		// confirmation.
		mTitle.hiddenRightButton();
		
		rlParent = (RelativeLayout) mParent.findViewById(R.id.rl_parent);
		rlParent.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ImmUtil.hideImm(mActivity, v);
			}
		});

		
		// 省份相关
		lvInfo = (ListView) mParent.findViewById(R.id.lv_info);
		// The same list object is given to the adapter, so a click position indexes both the
		// visible row and the name stored in the click listener.
		mDataList = ((PrivateInfoSettingFgActivity) mActivity).mRegionUtil
				.getProvinceList();
		mAdapter = new ProvinceAdapter(mActivity, mDataList);
		lvInfo.setAdapter(mAdapter);
		lvInfo.setOnItemClickListener(new MyOnItemClickListener());
	}

	/**
	 * 省份Adapter
	 */
	class ProvinceAdapter extends AbsCommonAdapter<String> {

		private Context mContext;

		public ProvinceAdapter(Context context, List<String> list) {
			super(list);
			mContext = context;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// list is the field of AbsCommonAdapter holding the list passed to super, so position
			// maps straight to a province name.
			final String provinceName = list.get(position);

			// 判断首次加载或者是否用缓存convertView;
			if (convertView == null) {
				convertView = View.inflate(mContext,
						R.layout.item_private_region_item1, null);
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.tvTitle = (TextView) convertView
						.findViewById(R.id.tv_title);
				convertView.setTag(viewHolder);
			}
			ViewHolder viewHolder = (ViewHolder) convertView.getTag();
			viewHolder.tvTitle.setText(provinceName);

			return convertView;
		}

		class ViewHolder {
			public TextView tvTitle;
		}
	}
	
	private class MyOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {

			// 如果网络不可用
			if (!CommonUtils.isNetWorkConnected(EbnewApplication.getInstance())) {
				String mErrorString = "网络中断，请连接网络";
				T.showShort(mActivity, mErrorString);
			} else {
				// The province is stored before the host is notified, so onRegionItemClick already
				// sees the new value.
				mInput.province = mDataList.get(position);
				((PrivateInfoSettingFgActivity) mActivity)
						.onRegionItemClick(position);
			}
		}

	}

}
