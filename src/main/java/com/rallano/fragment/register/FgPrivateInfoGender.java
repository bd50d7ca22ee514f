/*
 * Shows a two-row male/female list for the gender in the personal info and marks the current
 * choice with a check image. After the host activity exists, the fragment takes the shared input
 * bean from it and builds the rows from the bean's gender. A tap writes the new gender into the
 * bean and, when a network is connected, calls the host's onConfirmClick. Row 0 is male and row 1
 * is female, and both initDataList and the click listener rely on that order.
 */
package com.rallano.fragment.register;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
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
import com.rallano.view.TitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人信息中的性别选择,相应fragment
 */
public class FgPrivateInfoGender extends Fragment {

	// 根布局
	private View mParent;
	// 上下文
	private FragmentActivity mActivity;
	// 标题栏
	private TitleView mTitle;
	/** 展示内容布局 */
	private int mFragmentContainer = R.layout.layout_private_info_gender;
	//展示列表
	private ListView lvInfo;
	// 列表总数据
	private ArrayList<GenderItem> mDataList;
	/** 列表适配器 */
	private GenderAdapter mAdapter;
	//修改数据集类
	private UiPrivateSettingModuleInput mInput;
	private RelativeLayout rlParent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * 功能: 创建视图
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(mFragmentContainer, container, false);
		return view;
	}

	/**
	 * 功能: Activity创建工作结束后执行代码
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mParent = getView();// 如果Fragment有界面,这里有界面数据
		mActivity = getActivity();
		//从acitivity获取被修改的数据集
        mInput = ((PrivateInfoSettingFgActivity)mActivity).getInputBean();
		// 实例化标题栏对象
		mTitle = (TitleView) mParent.findViewById(R.id.titleView);
		// 设置左边按钮事件
		mTitle.setLeftButton(new TitleView.OnLeftButtonClickListener() {

			@Override
			public void onClick(View button) {
				((PrivateInfoSettingFgActivity) mActivity).onCancelClick();
			}
		});

		/** 初始化性别列表数据 */
		initDataList();
		/** 实例化listview */
		lvInfo = (ListView) mParent.findViewById(R.id.lv_info);
		/** 初始化性别列表适配器 */
		mAdapter = new GenderAdapter(mActivity, mDataList);

		// initDataList ran above, after mInput was set, because it reads mInput.gender. The
		// adapter holds mDataList itself, so getView reads the items' current selection flags
		// whenever rows are drawn.
		lvInfo.setAdapter(mAdapter);
		lvInfo.setOnItemClickListener(new MyOnItemClickListener());
	}

	/**
	 * 初始化性别列表数据
	 */
	private void initDataList() {
		mDataList = new ArrayList<FgPrivateInfoGender.GenderItem>();
		GenderItem item1;
		GenderItem item2;
		// mInput.gender must be non-null here because equals is called on it. Any value other than
		// the two labels, such as an empty string, leaves both rows unselected.
		if (mInput.gender.equals("男")) {
			item1 = new GenderItem("男", true);
			item2 = new GenderItem("女", false);
		}else if (mInput.gender.equals("女")) {
			item1 = new GenderItem("男", false);
			item2 = new GenderItem("女", true);
		}else {
			item1 = new GenderItem("男", false);
			item2 = new GenderItem("女", false);
		}
		// The order of these adds fixes the positions: male at 0 and female at 1.
		mDataList.add(item1);
		mDataList.add(item2);
	}

	/**
	 * 性别条目
	 */
	class GenderItem {
		// 性别标题
		String gender;
		// 是否选中
		boolean isSelected;

		public GenderItem(String gender, boolean isSelected) {
			this.gender = gender;
			this.isSelected = isSelected;
		}
	}

	/**
	 * 性别列表适配器
	 */
	@SuppressLint("ViewHolder")
	class GenderAdapter extends AbsCommonAdapter<GenderItem> {

		private Context mContext;

		public GenderAdapter(Context context, List<GenderItem> list) {
			super(list);
			mContext = context;

		}

		// 每次重新创建条目视图
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view is inflated on every call and convertView is ignored, which is why
			// the ViewHolder lint warning is suppressed on the class.
			convertView = View.inflate(mContext,
					R.layout.item_private_gender_item1, null);
			TextView tvTitle = (TextView) convertView
					.findViewById(R.id.tv_title);
			tvTitle.setText(list.get(position).gender);
			// 是否被选中
			ImageView iv_selected = (ImageView) convertView
					.findViewById(R.id.iv_selected);
			GenderItem genderItem = list.get(position);
			boolean isSelected = genderItem.isSelected;
			// INVISIBLE, unlike GONE, keeps the check image's space, so both rows lay out the same
			// whether selected or not.
			if (isSelected) {
				iv_selected.setVisibility(View.VISIBLE);
			} else {
				iv_selected.setVisibility(View.INVISIBLE);
			}

			return convertView;
		}
	}

	/**
	 * 条目的点击事件
	 */
	private class MyOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Any position other than 0 is treated as female, and index 1 is set directly, so the
			// list must hold exactly the two rows built in initDataList.
			if(position == 0){
				mInput.gender = "男";
				mDataList.get(position).isSelected = true;
				mDataList.get(1).isSelected = false;
			}else{
				mInput.gender = "女";
				mDataList.get(0).isSelected = false;
				mDataList.get(position).isSelected = true;
			}
			// 没有网络提示
			if (!CommonUtils.isNetWorkConnected(EbnewApplication
					.getInstance())) {
				// The gender and the selection marks were already changed above, so an offline
				// choice stays in the shared bean and only the host confirmation is skipped.
				String mErrorString = "网络中断，请连接网络";
				T.showShort(mActivity, mErrorString);

			} else {
				// 通过Activity,来移动数据
				((PrivateInfoSettingFgActivity)mActivity).onConfirmClick();
			}
		}
	}

}
