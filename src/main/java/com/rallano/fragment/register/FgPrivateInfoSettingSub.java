/*
 * Edits a single profile field whose layout and behaviour are chosen by the "from" argument: 1 is
 * nickname, 2 is company, 3 is gender and 4 is region. onCreate picks the layout before
 * onCreateView inflates it, and onActivityCreated wires the title bar and fills the field from the
 * host activity's input bean. The right button copies the edited text back into the bean and then
 * calls the host's onConfirmClick; the left button calls onCancelClick.
 */
package com.rallano.fragment.register;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.rallano.R;
import com.rallano.activity.PrivateInfoSettingFgActivity;
import com.rallano.bean.input.UiPrivateSettingModuleInput;
import com.rallano.util.EditTextInputFilterMaximum;
import com.rallano.util.ImmUtil;
import com.rallano.view.TitleView;

/**
 * 个人信息设置Fragment
 */
public class FgPrivateInfoSettingSub extends Fragment {

	private TitleView mTitle;
	
	/** fragment来源 */
	private int mFrom = 0;
	
	/** 本Fragment所在的背景容器 */
	private int mFragmentContainer;
	
	private FragmentActivity mActivity;
	
	private View mParent;
	
	private UiPrivateSettingModuleInput mInput;
	
	private RelativeLayout rlParent;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle bundle = getArguments();
		// The arguments must carry "from"; a missing key reads as 0, which matches no case in
		// initFragmentContainer and leaves mFragmentContainer at 0.
		mFrom = bundle.getInt("from");
		
		// This has to run in onCreate, because onCreateView inflates whatever layout
		// mFragmentContainer holds by then.
		initFragmentContainer();
	}

	/**
	 * 初始化fragment的container
	 */
	private void initFragmentContainer() {
		
		// For example, from = 2 selects layout_private_info_company, and initUi later fills
		// et_company in it.
		switch (mFrom) {
		// “昵称”
		case 1: 
			mFragmentContainer = R.layout.layout_private_info_nick;
			break;
		// “公司”
		case 2:
			mFragmentContainer = R.layout.layout_private_info_company;
			break;
		// “性别”
		case 3:
			mFragmentContainer = R.layout.layout_private_info_gender;
			break;
		// “地区”
		case 4:
			mFragmentContainer = R.layout.layout_private_info_region;
			break;
		default:
			break;
		}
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
		mInput = ((PrivateInfoSettingFgActivity)mActivity).getInputBean();

		// 标题栏相关
		mTitle = (TitleView) mParent.findViewById(R.id.titleView);
		mTitle.setLeftButton(new TitleView.OnLeftButtonClickListener() {

			@Override
			public void onClick(View button) {
				((PrivateInfoSettingFgActivity)mActivity).onCancelClick();
			}
		});
		mTitle.setRightButton(new TitleView.OnRightButtonClickListener() {

			@Override
			public void onClick(View button) {

				// The bean is updated before the host is told to confirm, so the host reads the
				// edited value.
				setInput();
				((PrivateInfoSettingFgActivity)mActivity).onConfirmClick();
			}
		});
		
		rlParent = (RelativeLayout) mParent.findViewById(R.id.rl_parent);
		rlParent.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ImmUtil.hideImm(mActivity, v);
			}
		});

		// Runs after mParent is set, because every init method looks its views up from it.
		initUi();
	}

	/**
	 * 初始化UI
	 */
	private void initUi() {
		
		switch (mFrom) {
		// “昵称”
		case 1: 
			initNick();
			break;
		// “公司”
		case 2:
			initCompany();
			break;
		// “性别”
		case 3:
			initGender();
			break;
		// “地区”
		case 4:
			initRegion();
			break;
		default:
			break;
		}
	}

	/**
	 * 昵称设置
	 */
	private void initNick() {
		
		EditText etNick = ((EditText)mParent.findViewById(R.id.et_nick));
		
		EditTextInputFilterMaximum nickFilter = new EditTextInputFilterMaximum();
		// The filter is installed before the current nickname is set, so both typed and preset
		// text pass through the 12-character limit.
		nickFilter.setMaxChars(12);
		InputFilter[] filters = {nickFilter};
		etNick.setFilters(filters);
		
		etNick.setText(mInput.nickName);
	}
	
	/**
	 * 性别设置
	 */
	private void initGender() {
		
	}
	
	/**
	 * 地区设置
	 */
	private void initRegion() {
		
	}

	/**
	 * 公司设置
	 */
	private void initCompany() {
		
		((EditText)mParent.findViewById(R.id.et_company)).setText(mInput.companyName);
	}
	
	/**
	 * 对input设置值
	 */
	private void setInput() {

		// Only nickname and company are written back, trimmed so that "  Bob " becomes "Bob";
		// gender and region leave the bean unchanged here.
		switch (mFrom) {
		case 1:
			mInput.nickName = ((EditText) mParent.findViewById(R.id.et_nick))
					.getText().toString().trim();
			break;
		case 2:
			mInput.companyName = ((EditText) mParent.findViewById(R.id.et_company))
					.getText().toString().trim();
			break;
		default:
			break;
		}
	}

}
