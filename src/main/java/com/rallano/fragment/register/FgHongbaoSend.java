/*
 * Shows a form for entering an amount and sends a hongbao as a group chat message to the receiver
 * given in the fragment arguments. onCreateView inflates the layout and wires the title bar.
 * onActivityCreated then reads the receiver and sender, builds mHongbao with type 1 and fills the
 * form. The send button runs sendHongbao: checkHongbaoInfo validates the amount and writes it into
 * mHongbao, then createMessage builds a Message whose body carries the hongbao id and amount, and
 * Message.sendGroupChatMsg sends it.
 */
package com.rallano.fragment.register;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rallano.base.EbnewApplication;
import com.rallano.R;
import com.rallano.bean.Hongbao;
import com.rallano.bean.Message;
import com.rallano.util.ImmUtil;

import java.text.DecimalFormat;

public class FgHongbaoSend extends Fragment {
	
	private FragmentActivity mActivity;
	private View mParent;
	/**
	 * These three are read from the "receiver", "receiver_nick" and "sender" arguments and stay
	 * null when the fragment has no arguments bundle.
	 */
	private String mReceiverJid;
	private String mReceiverNick;
	private String mSenderJid;
	/**
	 * Created in onActivityCreated before contentHandler runs. checkHongbaoInfo stores the
	 * validated amount here and createMsgBody reads it back.
	 */
	private	Hongbao mHongbao;

	/**
	 * Both views are looked up in contentHandler, so they are null until onActivityCreated has
	 * run.
	 */
	private EditText et_send_amount;
	private Button bt_send;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_hongbao_send, container,
				false);
		titleHandler(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mParent = getView();
		mActivity = getActivity();

		Bundle bundle = getArguments();
		if (bundle != null) {
			mReceiverJid = bundle.getString("receiver");
			mReceiverNick = bundle.getString("receiver_nick");
			mSenderJid = bundle.getString("sender");
		}
		// This must come before contentHandler, which reads the hongbao's created time for the
		// send-time label.
		mHongbao = new Hongbao(mReceiverJid, mSenderJid);
		mHongbao.mType = 1;

		contentHandler(mParent);

		// Tapping the background or relativeLayout1 hides the soft keyboard through ImmUtil.
		mParent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImmUtil.hideImm(mActivity, v);
			}
		});

		// 布局
		RelativeLayout relativeLayout1 = (RelativeLayout) mParent.findViewById(R.id.relativeLayout1);
		relativeLayout1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImmUtil.hideImm(mActivity, v);
			}
		});
	}

	
	/**
	 * Views are looked up through mParent, which is the same view passed in as parent, so this
	 * must run after mParent is assigned.
	 */
	private void contentHandler(View parent) {
		TextView tv_group_name = (TextView) mParent.findViewById(R.id.tv_group_name);
		TextView tv_send_time = (TextView) mParent.findViewById(R.id.tv_send_time);

		et_send_amount = (EditText) mParent.findViewById(R.id.et_send_amount);
		final TextView tv_send_amount = (TextView) mParent.findViewById(R.id.tv_send_amount);

		bt_send = (Button) mParent.findViewById(R.id.bt_send);
		bt_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendHongbao();
			}
		});

		tv_group_name.setText(mReceiverNick);
		tv_send_time.setText("播种时间：" + mHongbao.getCreatedTime(2));
		
		// Copies the typed text into tv_send_amount unchanged and shows "0" when the field is
		// cleared. Nothing is validated or formatted here, so "1.5" shows as "1.5" until sending.
		et_send_amount.addTextChangedListener(new TextWatcher() { 
            public void afterTextChanged(Editable s) { 
            	String temp = s.toString();
            	if (TextUtils.isEmpty(temp)) {
            		tv_send_amount.setText("0");
            	} else {
            		tv_send_amount.setText(s.toString()); 
            	}
            } 
            
            public void beforeTextChanged(CharSequence s, int start, int count, 
                    int after) { 
            } 
            
            public void onTextChanged(CharSequence s, int start, int before, 
                    int count) { 
            } 
		});
	}

	// 检查金额并发送红包消息
	private void sendHongbao() {
		String resultString;
		boolean isRight = checkHongbaoInfo();
		if (!isRight) {
			resultString = "输入的金额数不对哦,不能发送. (不小于0.01块，小于10万才对。:))";
		} else {
			// 发送红包
			boolean isSentOk = sendNative();
			if (isSentOk) {
				resultString = "红包发送中";
			} else {
				resultString = "发送红包失败";
			}
		}
		Toast toast = Toast.makeText(mActivity, resultString, Toast.LENGTH_SHORT);
		toast.show();

		// Closing depends only on validation, so an invalid amount keeps the form open for another
		// try.
		if (isRight) {
			mActivity.finish();
		}
	}
	/**
	 * Returns true once sendGroupChatMessage returns; an exception thrown by the send propagates
	 * to the caller instead.
	 */
	private boolean sendNative() {
		sendGroupChatMessage();
		return true;
	}
	private void sendGroupChatMessage() {
		Message msg = createMessage();
		Message.sendGroupChatMsg(mActivity, msg, msg.toUser);
	}
	/**
	 * Sender and username come from the logged-in user held by EbnewApplication. mReceiverJid must
	 * be non-null for the split below. msgId is the part of the receiver JID before "@" joined to
	 * the current milliseconds, so "room@server" at 1700 gives "room_1700", and thread reuses that
	 * id.
	 */
	private Message createMessage() {
		Message msg = new Message();
		msg.username = EbnewApplication.getInstance().myUser.jid;
		msg.fromUser = EbnewApplication.getInstance().myUser.jid;
		msg.toUser = mReceiverJid;
		msg.msgType = 2;
		msg.body = createMsgBody(); // 消息体：红包编号|金额
		msg.sendTime = String.valueOf(System.currentTimeMillis());
		msg.status = 1;
		msg.type = "groupchat";// 消息类型,群组聊天
		
		msg.msgUrl = "groupchat";//标识符为群组
		msg.msgUrl = null;
		
		msg.msgId = msg.toUser.split("@")[0] + "_" + System.currentTimeMillis();
		// Holds the body length: with id 7 and amount "12.50", the body "7|12.50" gives "7".
		msg.duration = "" + msg.body.length(); 
		msg.thread  = msg.msgId;
		msg.contenttype = "4";
		return msg;
	}
	private String createMsgBody() {
		// Joins the id and the two-decimal amount string set by checkHongbaoInfo with "|".
		String body = mHongbao.mHongbaoId + "|" + mHongbao.mAmount;
		return body;
	}

	// 检查红包金额，合法时按两位小数写入红包
	private boolean checkHongbaoInfo() {
		boolean result = false;

		String amountString = et_send_amount.getText().toString();
		
		if (TextUtils.isEmpty(amountString)) {
			result = false;
		} else {
			try {
				// The float is widened to double for this test. "0.01" parses to a float just
				// below 0.01, so a bound of exactly 0.01 would reject it, while 0.00999 lets it
				// through. Text that is not a number throws, is caught, and leaves result false.
				float amount = Float.parseFloat(amountString);
				if (amount >= 0.00999 && amount < 100000) {
					// Pads to two decimals, so "3" is stored as "3.00" and "12.5" as "12.50".
					DecimalFormat df = new DecimalFormat("#0.00");
					mHongbao.mAmount = df.format(amount);
					result = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}

	/**
	 * Runs from onCreateView, before mActivity is assigned. The back click reads mActivity only
	 * when tapped, and by then onActivityCreated has set it.
	 */
	private void titleHandler(View mainView) {
		TextView title_left_icon = (TextView) mainView .findViewById(R.id.title_left_icon);
		TextView title_text = (TextView) mainView.findViewById(R.id.title_text);

		title_left_icon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mActivity.finish();
			}
		});
		title_text.setText("种麦子");
	}
}
