/*
 * Contact card screen that shows a user passed in the intent, refreshes it from the server and
 * offers add, chat, remark and delete actions. onCreate and onNewIntent read the user extra, draw
 * it with init, show a progress dialog and request the vCard. The answer, along with roster and
 * remark changes, arrives as EventBus events on the main thread and is redrawn through init. init
 * reloads the user by jid, falling back to the intent's copy, and sets the fields, the gender icon
 * and the buttons from the relationship state. hideMyself then removes the actions on the current
 * user's own card.
 */
package com.rallano.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallano.R;
import com.rallano.base.AbsBaseActivity;
import com.rallano.base.EbnewApplication;
import com.rallano.bean.User;
import com.rallano.business.friends.AddOrDeleteFirendBusiness;
import com.rallano.business.friends.AgreeOrRejectAddBusiness;
import com.rallano.business.friends.RemoveFirendBusiness;
import com.rallano.customcontrols.CustomAlertDialog;
import com.rallano.event.BaseEvent;
import com.rallano.event.GetVCardEvent;
import com.rallano.event.RemarkNameChangedEvent;
import com.rallano.event.RosterChangeEvent;
import com.rallano.otherutils.PhotoUtils;
import com.rallano.otherutils.ProgressDlgUtil;
import com.rallano.otherutils.T;
import com.rallano.view.ActionItem;
import com.rallano.view.TitlePopup;
import com.rallano.xmpp.baseinterface.GetVcardInterface;
import com.rallano.xmpp.baseinterface.VcardInterface;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

@ContentView(R.layout.activity_vcard)
public class VcardActivity extends AbsBaseActivity {

	// 标题栏
	@ViewInject(R.id.title_left_icon)
	private TextView title_left_icon;
	@ViewInject(R.id.title_right_icon)
	private TextView title_right_icon;
	@ViewInject(R.id.title_text)
	private TextView title_text;
	@ViewInject(R.id.vcard_head)
	private ImageView vcard_head;

	@ViewInject(R.id.vcard_name)
	private TextView vcard_name;

	@ViewInject(R.id.iv_gender)
	private ImageView iv_gender;

	@ViewInject(R.id.tv_mobile_value)
	private TextView tv_mobile_value;

	@ViewInject(R.id.tv_company_value)
	private TextView tv_company_value;

	@ViewInject(R.id.tv_telCompany_value)
	private TextView tv_telCompany_value;

	@ViewInject(R.id.tv_email_value)
	private TextView tv_email_value;

	@ViewInject(R.id.tv_address_value)
	private TextView tv_address_value;

	@ViewInject(R.id.bt_add)
	private Button bt_add;

	@ViewInject(R.id.bt_chat)
	private Button bt_chat;

	/**
	 * Subject of the card; init replaces it with the user reloaded by jid when one is found, and
	 * the click handlers act on its jid.
	 */
	private User user;

    /**
     * A remark change updates only the name, without init. A GetVCardEvent counts only for the
     * ACTIVITY_VCARD entrance and redraws even after a failure, after showing the error. Any
     * RosterChangeEvent redraws, which refreshes the relationship buttons.
     */
    public void onEventMainThread(BaseEvent event) {
        if (event instanceof RemarkNameChangedEvent) {
            RemarkNameChangedEvent remarkNameChangedEvent = (RemarkNameChangedEvent) event;
            user.remarkName = remarkNameChangedEvent.remarkName;
            vcard_name.setText(user.getUserNameShown());

        } else if(event instanceof GetVCardEvent) {
            GetVCardEvent getVCardEvent = (GetVCardEvent) event;
            if (VcardInterface.VcardEntrance.ACTIVITY_VCARD.equals(getVCardEvent.vcardEntrance)) {
                if (!getVCardEvent.isSuccess) {
                    T.showShort(VcardActivity.this, getVCardEvent.errorMsg);
                }
                init();
            }
        } else if(event instanceof RosterChangeEvent) {
            init();
        }

    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
        // Registered before the vCard request is sent, so its result event can be received.
        EventBus.getDefault().register(this);

		user = getIntent().getParcelableExtra("user");
		// Drawn once from local data before the request, then drawn again when the result event
		// arrives.
		init();
		ProgressDlgUtil.showProgressDlg("请稍候……", VcardActivity.this, true, 0);
		GetVcardInterface getVcardInterface = new GetVcardInterface(VcardInterface.VcardEntrance.ACTIVITY_VCARD);
		getVcardInterface.getVcardEx(user.jid);

	}

	@Override
	protected void onNewIntent(Intent intent) {
		// The intent is replaced first, so init's fallback reads the new user rather than the one
		// from the earlier intent.
		setIntent(intent);
		user = getIntent().getParcelableExtra("user");
		init();
		ProgressDlgUtil.showProgressDlg("请稍候……", VcardActivity.this, true, 0);
		GetVcardInterface getVcardInterface = new GetVcardInterface(VcardInterface.VcardEntrance.ACTIVITY_VCARD);
		getVcardInterface.getVcardEx(user.jid);
	}

	@Override
	protected void onDestroy() {
        EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	private void init() {
		// Every redraw passes through here, so the dialog shown for the vCard request is stopped
		// whichever event triggered the redraw.
		ProgressDlgUtil.stopProgressDlg();
		title_text.setText("名片");

		if (user != null) {

			// Reloads the user by jid; if that gives null, the intent's parcelled user is used
			// instead.
			user = new User(user.jid).getVcardUser();
			if(user == null){
				user = getIntent().getParcelableExtra("user");
			}
			vcard_name.setText(user.getUserNameShown());

			// Gender code 0 picks the girl image and 1 the boy image; an empty or any other value
			// hides the icon.
			if (TextUtils.isEmpty(user.gender)) {
				iv_gender.setVisibility(View.GONE);
			} else if (user.gender.equals("0")) {
				iv_gender.setVisibility(View.VISIBLE);
				iv_gender.setBackgroundResource(R.drawable.card_image_girl);
			} else if (user.gender.equals("1")) {
				iv_gender.setVisibility(View.VISIBLE);
				iv_gender.setBackgroundResource(R.drawable.card_image_boy);
			} else {
				iv_gender.setVisibility(View.GONE);
			}
			// Empty or null fields show a dash.
			tv_mobile_value
					.setText(TextUtils.isEmpty(user.mobile) ? "-" : user.mobile);
			tv_company_value
					.setText(TextUtils.isEmpty(user.company) ? "-" : user.company);
			tv_telCompany_value
					.setText(TextUtils.isEmpty(user.tel) ? "-" : user.tel);
			tv_email_value
					.setText(TextUtils.isEmpty(user.email) ? "-" : user.email);
			tv_address_value
					.setText(TextUtils.isEmpty(user.address) ? "-"
							: user.address);

			PhotoUtils.fillPic(vcard_head, user.imgUrl, user.jid,
					R.drawable.def_head_me);
			// STATUS_FRIEND shows the remark/delete menu and hides add. STATUS_REQUESTED shows a
			// disabled "sent" button. STATUS_STRANGER shows an enabled add button. Any other value
			// hides both.
			int relationship = user.getRelationship();
			switch (relationship) {
			case User.STATUS_FRIEND:
                // For a friend, the user is passed to the application's decreaseUnsettledUser each
                // time the card is drawn.
                EbnewApplication.getInstance().decreaseUnsettledUser(user); // 去掉未读设置标志

				title_right_icon.setVisibility(View.VISIBLE);
				bt_add.setVisibility(View.INVISIBLE);
				break;
			case User.STATUS_REQUESTED:
				title_right_icon.setVisibility(View.GONE);
				bt_add.setVisibility(View.VISIBLE);
				bt_add.setText("邀请已发送");
				bt_add.setEnabled(false);
				break;
			case User.STATUS_STRANGER:
				title_right_icon.setVisibility(View.GONE);
				bt_add.setVisibility(View.VISIBLE);
				bt_add.setText("添加商友");
				bt_add.setEnabled(true);
				break;
			default:
				title_right_icon.setVisibility(View.GONE);
				bt_add.setVisibility(View.INVISIBLE);
				break;
			}

			// Runs last, so on the current user's own card it overrides the buttons set by the
			// switch.
			hideMyself();

		}
	}

	/**
	 * 查看自己的名片时隐藏操作按钮
	 */
	private void hideMyself() {
		// Compares the jid with the current user's jid; on another user's card only the chat
		// button is forced visible, and the rest keep what init set.
		if (user.jid
				.equals(EbnewApplication.getInstance().getCurrUserJid())) {
			title_right_icon.setVisibility(View.GONE);
			bt_add.setVisibility(View.GONE);
			bt_chat.setVisibility(View.GONE);
		} else {
			bt_chat.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Delete confirmation dialog, kept in a field so that its own listener can cancel or dismiss
	 * it.
	 */
	private CustomAlertDialog dialog;

	@OnClick({ R.id.title_left_icon, R.id.title_right_icon, R.id.bt_add,
			R.id.bt_chat })
	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.title_left_icon:
			finish();
			break;
		case R.id.title_right_icon: {
			TitlePopup titlePopup = new TitlePopup(this,
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			titlePopup.addAction(new ActionItem(this, "设置备注名", R.drawable.card_icon_remark));
			titlePopup.addAction(new ActionItem(this, "删除此好友", R.drawable.card_icon_delete));
			titlePopup.setItemOnClickListener(new OnPopmenuItemClicked());
			titlePopup.show(v);
			break;
		}
		case R.id.bt_add: {
			ProgressDlgUtil.showProgressDlg("请稍后……", VcardActivity.this, true);

			// If the user is in the application's wait list, their pending request is accepted
			// first; the add request is sent in either case.
			if (EbnewApplication.getInstance().waitList.contains(user)) {
				AgreeOrRejectAddBusiness agreeOrRejectAddBusiness = new AgreeOrRejectAddBusiness(user.jid,true);
				agreeOrRejectAddBusiness.sendRequest();
			}
			AddOrDeleteFirendBusiness addOrDeleteFirendBusiness = new AddOrDeleteFirendBusiness(user.jid, true);
			addOrDeleteFirendBusiness.sendRequest();
		}
			break;
		case R.id.bt_chat: {
			Intent intent = new Intent(this, ChatActivity.class);
			intent.putExtra("user", user);
			// A non-empty souce extra received by this screen is passed on to ChatActivity
			// unchanged.
			String souce = getIntent().getStringExtra("souce");
			if (!TextUtils.isEmpty(souce))
				intent.putExtra("souce", souce);
			startActivity(intent);
		}
			break;
		}
	}

	/**
	 * Puts the user under the user key that onCreate and onNewIntent read.
	 */
	public static void launch(Context context, User user) {
		Intent intent = new Intent(context, VcardActivity.class);
		intent.putExtra("user", user);
		context.startActivity(intent);
	}

	// 标题栏点击监听
	class OnPopmenuItemClicked implements TitlePopup.OnPopmenuItemClicked {

		@Override
		public void onItemClick(ActionItem item, int position) {
			// Positions follow the order of the addAction calls: 0 is set remark, which opens
			// FgActivitySingle with the remark page id, and 1 is delete, which asks for
			// confirmation before sending RemoveFirendBusiness.
			switch(position){
				case 0:
					Intent intent = new Intent(VcardActivity.this,FgActivitySingle.class);
                    intent.putExtra(FgActivitySingle.ParamName, FgActivitySingle.ID_VCARD_REMARK);
					intent.putExtra("user", VcardActivity.this.user);
					startActivity(intent);
					break;

				case 1:
					dialog = new CustomAlertDialog(VcardActivity.this,
							R.style.Dialog, new CustomAlertDialog.LeaveMyDialogListener(){
						@Override
						public void onClick(View v) {
							switch (v.getId()) {
								// The positive button cancels the dialog and sends the removal
								// behind a progress dialog; the negative button only dismisses it.
								case R.id.custom_dialog_rr_positive:
									dialog.cancel();
									ProgressDlgUtil.showProgressDlg(
											"请稍后……",
											VcardActivity.this,
											true);
                                    RemoveFirendBusiness removeFirendBusiness = new RemoveFirendBusiness(user.jid);
                                    removeFirendBusiness.sendRequest();
									break;
								case R.id.custom_dialog_rr_negative:
									dialog.dismiss();
									break;
								default:
									break;
							}
						}
					});
					dialog.show();
					break;

				default:
					break;
			}

		}

	}
}
