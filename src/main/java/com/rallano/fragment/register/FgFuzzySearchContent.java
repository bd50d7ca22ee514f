/*
 * Search-input screen of FuzzySearchFgActivity. It reads the activity's shared PipeFuzzySearch,
 * sets the field hint from its search type and pre-fills any text passed in from outside. On the
 * search tap it checks the text, stores it in the shared input and asks the activity to move on.
 * The back button hides the keyboard and calls onPrevious. Because the activity shows and hides
 * this fragment, onHiddenChanged re-reads the input bean so the hint follows any change of search
 * type.
 */
package com.rallano.fragment.register;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.rallano.R;
import com.rallano.activity.FuzzySearchFgActivity;
import com.rallano.base.EbnewApplication;
import com.rallano.bean.input.PipeFuzzySearch;
import com.rallano.otherutils.CommonUtils;
import com.rallano.otherutils.ProgressDlgUtil;
import com.rallano.otherutils.T;
import com.rallano.util.ImmUtil;
import com.rallano.view.ClearEditText;
import com.rallano.view.TitleView;

public class FgFuzzySearchContent extends Fragment {
	private FragmentActivity mActivity;
	private View mParent;
	private TitleView mTitle;
	private RelativeLayout rlParent;

	private int mFragmentContainer = R.layout.layout_fuzzy_search_content;
	private String mErrorString;

	private ClearEditText etContent;
	private ImageView ivSearch;
	private PipeFuzzySearch mInput;

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			mInput = ((FuzzySearchFgActivity) mActivity).getInputBean();
			setInputHint();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(mFragmentContainer, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mParent = getView();
		mActivity = getActivity();
		mInput = ((FuzzySearchFgActivity) mActivity).getInputBean();
		mTitle = (TitleView) mParent.findViewById(R.id.titleView);
		mTitle.setLeftButton(new TitleView.OnLeftButtonClickListener() {
			@Override
			public void onClick(View button) {
				ImmUtil.hideImm(mActivity, mParent);
				((FuzzySearchFgActivity) mActivity).onPrevious();
			}
		});

		mTitle.hiddenRightButton();
		// Tapping empty space in the root view dismisses the keyboard.
		mParent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImmUtil.hideImm(mActivity, v);
			}
		});

		etContent = (ClearEditText) mParent.findViewById(R.id.add_contacts_et);
		// Must follow the etContent lookup, since setInputHint writes to that field.
		setInputHint();
		
		String presetContent = ((FuzzySearchFgActivity) mActivity).getInputFromOutside();
		
		// Only non-empty text passed from outside replaces the field content.
		if(!TextUtils.isEmpty(presetContent)){
			etContent.setText(presetContent);
		}
		
		ivSearch = (ImageView) mParent.findViewById(R.id.add_contacts_search);
		ivSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The input is trimmed and lower-cased before both checks and before it is stored,
				// e.g. "  Alice " becomes "alice".
				String username = etContent.getText().toString().trim()
						.toLowerCase();
				if (TextUtils.isEmpty(username)) {
					T.showShort(mActivity, "查询内容不能为空！");
					ProgressDlgUtil.stopProgressDlg();
				} else if (CommonUtils.userName2Jid(username).equals(EbnewApplication.getInstance().getCurrUserJid())) {
					T.showShort(mActivity, "您不能搜索自己！");
					ProgressDlgUtil.stopProgressDlg();
				} else {
					
					ImmUtil.hideImm(mActivity, mParent);
					// The result goes into the activity's shared input bean rather than being
					// passed as an argument, just before onNext.
					mInput.mSearchContent = username;
					((FuzzySearchFgActivity) mActivity).onNext();
				}
			}
		});
	}

	private void setInputHint() {
		// Types 0, 1 and 2 pick the name, general content and company name hints; any other value
		// keeps the current hint.
		switch (mInput.mSearchType) {
		case 0:
			etContent.setHint("请输入姓名");
			break;
		case 1:
			etContent.setHint("请输入搜索内容");
			break;
		case 2:
			etContent.setHint("请输入公司名称");
			break;
		default:
			break;
		}
	}

	@SuppressLint("DefaultLocale")
	private boolean validation() {

		return true;
	}

}
