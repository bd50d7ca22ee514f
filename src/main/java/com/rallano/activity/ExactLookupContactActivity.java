/*
 * Looks up a contact by exact mobile number. As the user types, a tappable line shows a hint
 * followed by the input in blue. Tapping it validates the text and asks ContactManager to search.
 * The result arrives later as a FuzzySearchEvent delivered on the main thread by EventBus, which
 * is why the activity registers in onCreate and unregisters in onDestroy. currSearchStr carries
 * the latest typed text from the text watcher to the click handler and the validator.
 */
package com.rallano.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallano.R;
import com.rallano.base.AbsBaseActivity;
import com.rallano.base.EbnewApplication;
import com.rallano.bean.User;
import com.rallano.bean.input.PipeFuzzySearch;
import com.rallano.bean.response.RspFuzzySearch;
import com.rallano.customcontrols.EbNewSearchBar;
import com.rallano.event.FuzzySearchEvent;
import com.rallano.manager.ContactManager;
import com.rallano.otherutils.L;
import com.rallano.otherutils.ProgressDlgUtil;
import com.rallano.otherutils.T;
import com.rallano.util.EbNewUtils;
import com.uuzuche.lib_zxing.DisplayUtil;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 精确查找联系人
 * 
 */

public class ExactLookupContactActivity extends AbsBaseActivity {

	private EbNewSearchBar search_phone_bar;
	private PipeFuzzySearch mInput;
	private TextView searchAction_tv;
	private String searchStr; // 搜索文本内容
	private LinearLayout noDataView;
	private CharSequence currSearchStr;// 当前查询内容
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//注册订阅事件
        EventBus.getDefault().register(this);
		setContentView(R.layout.exact_lookup_contact_activity);
		// Hint prefix that the text watcher prepends to the blue-wrapped input before rendering
		// the whole string as HTML.
		searchStr = this.getResources().getString(R.string.search_hint_text2);
		initViews();
		initListeners();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		//注销订阅事件
		EventBus.getDefault().unregister(this); 
	}

	private void initViews() {
		search_phone_bar = (EbNewSearchBar) findViewById(R.id.search_bar);
		noDataView = (LinearLayout) findViewById(R.id.no_data_view);
		searchAction_tv = (TextView) findViewById(R.id.search_action_tv);
		noDataView.setVisibility(View.GONE);
	}
	
	private void initListeners() {
		
		search_phone_bar.setTextWatcher(new EbNewSearchBar.SearchBarCallBack() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Stored on every change so the click handler reads the text currently shown. Any
				// new input also hides the no-results view left by an earlier search.
				currSearchStr = s;
				noDataView.setVisibility(View.GONE);
				if(TextUtils.isEmpty(s)){
					//搜索内容时为空
					searchAction_tv.setVisibility(View.GONE);
				}else {
					if(!DisplayUtil.isVisiable(searchAction_tv)){
						searchAction_tv.setVisibility(View.VISIBLE);
					}
					if (!TextUtils.isEmpty(s)) {
				        // Wraps the input in a font tag, so typing 138 renders the hint followed
				        // by 138 in #12B6EB.
				        String mobile = getBlueText(currSearchStr.toString());
				        searchAction_tv.setText(Html.fromHtml(searchStr+mobile));
					}
				}
			}
			
			@Override
			public void onCancelClick() {
				finish();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		searchAction_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String content = currSearchStr.toString();
				// errProcess returns true when the search must not run. Only input that passes
				// every check builds a request and shows the progress dialog, which the event
				// handler later stops.
				boolean errRet = errProcess(content);
				if(!errRet){
					mInput = new PipeFuzzySearch();
					mInput.mSearchContent = currSearchStr.toString();
					ProgressDlgUtil.showProgressDlg(getResources().getString(R.string.searching), 
							ExactLookupContactActivity.this, true);
					ContactManager.getInstance().searchContact(mInput);
				}
			}
		});
		
		
	}
	
	/**
	 * Checks run in order and the first match wins. Empty input shows a toast. Text that does not
	 * start with 1 or is shorter than 11 characters, such as the 10-character 1234567890, shows
	 * the no-results view. The signed-in user's own mobile number shows a centred toast.
	 */
	private boolean errProcess(String content) {
		boolean bRet = false;
		if(TextUtils.isEmpty(currSearchStr)){
			T.showShort(this, "查询内容不能为空！");
			ProgressDlgUtil.stopProgressDlg();
			bRet = true;
		}else if(!content.startsWith("1") || content.length() < 11){
			//仅查询以1开头且至少11位的手机号码
			noDataView.setVisibility(View.VISIBLE);
			searchAction_tv.setVisibility(View.GONE);
			bRet = true;
		}else if(content.equals(EbnewApplication.getInstance().myUser.mobile)){
			T.showInCenter(ExactLookupContactActivity.this, "不可以搜索自己", 0);
			bRet = true;
		}else {
			bRet = false;
		}
		return bRet;
	}

	private String getBlueText(String string){
		return String.format("<font color=\"#12B6EB\">%s</font>", string);
	}
	
	private String getColorText(String color, String string){
		return String.format("<font color=\""+color+"\">%s</font>", string);
	}
	
	/** 启动该Activity */
	public static void launch(Context ctx){
		Intent intent = new Intent(ctx, ExactLookupContactActivity.class);
		ctx.startActivity(intent);
	}


	//事件的处理
	public void onEventMainThread(FuzzySearchEvent myEvent){
		ProgressDlgUtil.stopProgressDlg();
		// On success, a non-empty list opens VcardActivity with the first entry's user, and a size
		// above one is only logged. An empty list hides the search line and shows the no-results
		// view. A failed search shows the event's error message instead.
		if(myEvent.isSuccess){
			List<RspFuzzySearch> dataList = myEvent.mSearchResultList;
			if(!EbNewUtils.isEmpty(dataList)){
				noDataView.setVisibility(View.GONE);
				//只取第一个数据

				RspFuzzySearch rspFuzzySearch = dataList.get(0);

				User dbUser = rspFuzzySearch.getUser();
				VcardActivity.launch(this,dbUser);
				if(dataList.size() > 1){
					L.e("精确查找查到超过一个数据size"+dataList.size());
				}
			}else{
				searchAction_tv.setVisibility(View.GONE);
				noDataView.setVisibility(View.VISIBLE);
			}
		}else{
			T.showShort(this, myEvent.errorMsg);
		}
	}

}
