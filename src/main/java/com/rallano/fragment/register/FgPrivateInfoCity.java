/*
 * Shows the cities of one province as a list so the user can pick one for their personal info. The
 * province index arrives as the "index" fragment argument in onCreate. After the host activity
 * exists, the fragment takes the shared input bean and the city list from it; the host must be a
 * PrivateInfoSettingFgActivity, since it is cast to that type. When a network is connected, a tap
 * on a row writes the city name into the shared bean and hands the row position to the host
 * through onCityItemClick. The left title button asks the host to cancel.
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
import com.rallano.otherutils.L;
import com.rallano.otherutils.T;
import com.rallano.util.ImmUtil;
import com.rallano.view.TitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能:修改个人信息中的城市选择相应的Fragment
 *
 */
public class FgPrivateInfoCity extends Fragment{

	// 根布局
    private View mParent;
    // 上下文
    private FragmentActivity mActivity;
    // 标题栏
	private TitleView mTitle;
	//展示列表
	private ListView lvInfo;
	// 列表总数据
	private ArrayList<String> mDataList;
	/** 列表适配器 */
	private ProvinceAdapter mAdapter;
	 /** 展示内容布局*/
    private int mFragmentContainer = R.layout.layout_private_info_city;
    //修改数据集类
    private UiPrivateSettingModuleInput mInput;
    /**
     * Root container; a tap on it passes the tapped view to ImmUtil.hideImm.
     */
    private RelativeLayout rlParent;
    /** 省份索引,由参数传递进来 */
	private int mProvinceIndex;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() must be non-null here. Bundle.getInt returns 0 when the "index" key is
		// absent, so a missing argument quietly selects province 0.
		mProvinceIndex = getArguments().getInt("index");
		L.d(" " + mProvinceIndex);
	}
    

    
  /**
     * 功能: 创建视图
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(mFragmentContainer, container, false);
        return view;
    }
    
    /**
     * 功能: Activity创建工作结束后执行代码
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mParent = getView();//如果Fragment有界面,这里有界面数据
        mActivity = getActivity();
        //从acitivity获取被修改的数据集
        mInput = ((PrivateInfoSettingFgActivity)mActivity).getInputBean();
        //实例化标题栏对象
        mTitle = (TitleView) mParent.findViewById(R.id.titleView);
        mTitle.setTitle("城市");
        // 设置左边按钮事件
		mTitle.setLeftButton(new TitleView.OnLeftButtonClickListener() {
			
			@Override
			public void onClick(View button) {
				((PrivateInfoSettingFgActivity)mActivity).onCancelClick();
			}
		});
		// 隐藏右边按钮
		mTitle.hiddenRightButton();
		
		rlParent = (RelativeLayout) mParent.findViewById(R.id.rl_parent);
		rlParent.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ImmUtil.hideImm(mActivity, v);
			}
		});
		
		/** 实例化listview */
		lvInfo = (ListView) mParent.findViewById(R.id.lv_info);
		// 通过Activity 获取到该省份对应的城市列表
        mDataList = ((PrivateInfoSettingFgActivity)mActivity).mRegionUtil.getCityList(mProvinceIndex);
        /** 初始化对应的省份的数据 */
		mAdapter = new ProvinceAdapter(mActivity, mDataList);

		// Rows come from the host's mRegionUtil for mProvinceIndex, so onCreate must already have
		// read the index. The adapter holds the same list that the click listener reads by
		// position.
		lvInfo.setAdapter(mAdapter);
		lvInfo.setOnItemClickListener(new MyOnItemClickListener());
    }
    
    /**
	 * 省份城市,抽取出相同部分给这个适配器
	 */
	class ProvinceAdapter extends AbsCommonAdapter<String>{

		private Context mContext;

		/**
		 * Keeps the context for inflating rows; the list goes to AbsCommonAdapter, whose list
		 * field getView reads by position.
		 */
		public ProvinceAdapter(Context context,List<String> list) {
			super(list);
			mContext = context;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			/**
			 *  获取对应的对象 */
			String provinceName = list.get(position);
			ViewHolder viewHolder;
			// A row is inflated only when there is no recycled view, and its holder is stored in
			// the tag. Recycled rows reuse that holder and only get new text.
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.item_private_city_item1, null);
				viewHolder = new ViewHolder();
				viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
				convertView.setTag(viewHolder);
				
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.tvTitle.setText(provinceName);
			
			return convertView;
		}
		
		class ViewHolder{
			public TextView tvTitle;
		}

	}
	
	/**
	 * 条目的点击事件
	 */
	private class MyOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
					// 没有网络提示
					if (!CommonUtils.isNetWorkConnected(EbnewApplication
							.getInstance())) {
						// An offline tap only shows this message and leaves mInput.city unchanged,
						// so the host is not told of the tap.
						String mErrorString = "网络中断，请连接网络";
						T.showShort(mActivity, mErrorString);

					} else {
						// 更新输入项
						mInput.city = mDataList.get(position);
						// 通过Activity,来移动数据
						((PrivateInfoSettingFgActivity)mActivity).onCityItemClick(position);
					}
				}
	}

}
