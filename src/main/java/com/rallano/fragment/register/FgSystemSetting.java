/*
 * A settings screen that shows a one-entry list (clear chat history) above a logout button, hosted
 * by a SystemSettingFgActivity that it casts to. Tapping the entry opens a confirmation dialog,
 * and confirming deletes the current user's stored messages and conversations and then empties the
 * file cache folder. The list click handler also has a position-1 branch, which opens a password
 * dialog. In that branch, a match with the stored "password" preference hands control to the
 * host's onSettingItemClick(3), and a mismatch shows an error alert. The mIsDialogShown flag is
 * shared by the list handler and the dialog buttons, so only one of these dialogs can be open at a
 * time. Logout posts a UiLogoutEvent on the default EventBus and closes the activity.
 */
package com.rallano.fragment.register;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallano.R;
import com.rallano.activity.SystemSettingFgActivity;
import com.rallano.base.AbsCommonAdapter;
import com.rallano.base.EbnewApplication;
import com.rallano.bean.input.UiSystemSettingModuleInput;
import com.rallano.event.UiLogoutEvent;
import com.rallano.otherutils.CommonDBUtils;
import com.rallano.otherutils.PreferenceUtils;
import com.rallano.util.EbnewFilePathUtils;
import com.rallano.util.FileUtils;
import com.rallano.view.TitleView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class FgSystemSetting extends Fragment {

	private TitleView mTitle;
	private RelativeLayout rlParent;
	private ListView lvInfo;
	private Button btLogout;
	private FragmentActivity mActivity;
	private View mParent;
	private SystemSettingAdapter mAdapter;
	/**
	 * Static, so every instance shares one list, filled once when the class loads. The item
	 * positions must line up with the cases in MyOnItemClickListener.
	 */
	private static ArrayList<String> mDataList = new ArrayList<String>();
	private UiSystemSettingModuleInput mInput;
	/**
	 * Set to true before a dialog opens and cleared by that dialog's button handlers. A second tap
	 * while a dialog is open does nothing. The dialogs are not cancelable, so their buttons are
	 * where the flag gets reset.
	 */
	private boolean mIsDialogShown = false;
	
	static{
		mDataList.add("清空聊天记录");
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.layout_system_setting_main, container, false);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// getView() is non-null here because onCreateView returned the inflated layout.
		mParent = getView();
		
		mActivity = getActivity();
		
		// Throws ClassCastException if the host activity is not a SystemSettingFgActivity.
		mInput = ((SystemSettingFgActivity)mActivity).getInputBean();
		
		rlParent = (RelativeLayout) mParent.findViewById(R.id.rl_parent);
		
		mTitle = (TitleView) mParent.findViewById(R.id.titleView);
		mTitle.setLeftButton(new TitleView.OnLeftButtonClickListener() {
			
			@Override
			public void onClick(View button) {
				mActivity.finish();
			}
		});
		
		lvInfo = (ListView) mParent.findViewById(R.id.lv_info);
		mAdapter = new SystemSettingAdapter(mActivity, mDataList);
		lvInfo.setAdapter(mAdapter);
		lvInfo.setOnItemClickListener(new MyOnItemClickListener());
		
		btLogout = (Button) mParent.findViewById(R.id.bt_logout);
		btLogout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				//注销按钮
				UiLogoutEvent event=new UiLogoutEvent();
				// The event is posted before finish(), so subscribers receive it while this
				// activity is still alive.
				EventBus.getDefault().post(event);
				mActivity.finish();
			}
		});
	}
	
	class SystemSettingAdapter extends AbsCommonAdapter<String> {

		private ViewHolder viewHolder;
		private Context mContext;

		public SystemSettingAdapter(Context context, List<String> list) {
			super(list);
			mContext = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			String title = list.get(position);

			if (convertView == null) {
				convertView = View.inflate(mContext,
						R.layout.item_system_setting_item1, null);
				viewHolder = new ViewHolder();
				viewHolder.tvTitle = (TextView) convertView
						.findViewById(R.id.tv_title);

				convertView.setTag(viewHolder);
			}

			// The tag is read back for both new and recycled rows, so the shared viewHolder field
			// always refers to the row currently being bound.
			viewHolder = (ViewHolder) convertView.getTag();
			viewHolder.tvTitle.setText(title);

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
				// Both cases check and set the same flag, so the clear-history dialog and the
				// password dialog cannot be stacked.
				if(mIsDialogShown == false){
					mIsDialogShown = true;
					showRemoveChatMessageDialog();
				}
				break;
				
			case 1:
				if(mIsDialogShown == false){
					mIsDialogShown = true;
					showConfirmAlert();

				}
				break;
						
			default:
				break;
			}
			
		}
		
	} 
	
	private void removeChatMessage(){
		
		// Messages are removed first, then conversations, both scoped to the current user.
		CommonDBUtils.removeAllMsgOfCurrentUser();
		CommonDBUtils.removeAllConversationOfCurrentUser();
		
		//清空聊天记录后，删除缓存文件
		EbnewFilePathUtils.get();
		String imagePath = EbnewFilePathUtils.get().getFileCachePath();
		FileUtils.deleteFolderFile(imagePath, false);
		// The user name is the JID part before the first "@"; for example, "u123@server" gives
		// "u123". A JID without "@" is used whole.
		EbnewFilePathUtils.get().resetUserName(
				EbnewApplication.getInstance().getCurrUserJid().split("@")[0]);
	}
	
	private void showRemoveChatMessageDialog(){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setCancelable(false);
		builder.setMessage("您确信要清空聊天记录吗？");
		
		builder.setPositiveButton("确认", 
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The flag is cleared before dismiss and removal, so the list accepts taps
						// again right away.
						mIsDialogShown = false;
						
						dialog.dismiss();
						
						// Runs synchronously in the click callback on the UI thread, after the
						// dialog has been dismissed.
						removeChatMessage();
					}
				});
		
		builder.setNegativeButton("取消", 
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mIsDialogShown = false;
						
						dialog.dismiss();
					}
				});

		AlertDialog dlg = builder.create();
		dlg.show();
	}
	
	private void showConfirmAlert() {
		
		final Dialog dlg = new Dialog(mActivity);
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlg.setCancelable(false);
		// The content view is set on the window after show(), so the child views are looked up
		// through the window, not the dialog.
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.layout_system_setting_password_confirm);
		
		final EditText et_password = (EditText) window.findViewById(R.id.et_password);
		TextView ok = (TextView) window.findViewById(R.id.tv_confirm);
		TextView cancel = (TextView) window.findViewById(R.id.tv_cancel);
		
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		//获得焦点并弹出输入软件
		InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Asks for the keyboard on the password field and then toggles soft input; together with
		// SOFT_INPUT_STATE_VISIBLE above, this brings the keyboard up with the dialog.
		imm.showSoftInput(et_password, 0);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		

		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				mIsDialogShown = false;
				
				// The dialog is closed before the check, so a wrong password leaves only the error
				// alert; the user has to open the password dialog again.
				dlg.cancel();
				
				String newPassword = et_password.getText().toString();
				String oldPassword = PreferenceUtils.getPrefString("password", "");
				// Empty input is rejected before the comparison, so it never matches whatever the
				// stored value is. Only an exact match reaches onSettingItemClick(3) on the host.
				if(TextUtils.isEmpty(newPassword) || !newPassword.equals(oldPassword)) {
					showPWErrorAlert();
					return;
				}
				
				((SystemSettingFgActivity)mActivity).onSettingItemClick(3);
				
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				mIsDialogShown = false;
				
				dlg.cancel();
			}
		});
	}
	
	private void showPWErrorAlert() {

		// The alert is not cancelable, so its confirm view is the only way to close it.
		final AlertDialog dlg = new AlertDialog.Builder(mActivity).create();
		dlg.setCancelable(false);
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.layout_system_setting_password_error);

		TextView ok = (TextView) window.findViewById(R.id.tv_confirm);

		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.cancel();
			}
		});
	}

}
