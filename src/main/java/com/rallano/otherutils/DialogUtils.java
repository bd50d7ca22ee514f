/*
 * Builds and shows the app's alert dialogs through one shared instance: error reports, message
 * resend, group-name editing, version upgrade prompts and generic confirm dialogs. Each method
 * creates a fresh AlertDialog.Builder on the caller's Context and wires button listeners that call
 * back into chat activities, request helpers or CommonUtils.closeAllActivity. The group-name
 * dialog must be shown before its positive button is fetched, because that button is swapped at
 * runtime as the text is validated. No dialog state is kept between calls; only the singleton
 * reference is stored.
 */
package com.rallano.otherutils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rallano.R;
import com.rallano.activity.ChatActivity;
import com.rallano.activity.GroupChatActivity;
import com.rallano.base.EbnewApplication;
import com.rallano.bean.Message;

import java.lang.reflect.Field;

public class DialogUtils {
	/**
	 * Created on first use in getInstance; synchronized there so concurrent first calls share one
	 * instance.
	 */
	private static DialogUtils dialogUtils;

	public static synchronized DialogUtils getInstance() {
		if (dialogUtils == null) {
			dialogUtils = new DialogUtils();
		}
		return dialogUtils;
	}

	public void ErrorDialog(final Context context, Exception e) {
		// Debug builds show the full stack trace; release builds show a fixed message. The trace
		// is written to the log file in both cases.
		String msg = L.isDebug ? CommonUtils.getStackTrace(e) : "程序出错，请联系我们！";
		L.writeFile("后台线程出现异常：" + CommonUtils.getStackTrace(e));
		new AlertDialog.Builder(context).setTitle("错误异常")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (L.isDebug) {
							dialog.dismiss();
						} else {
							// Release mode closes every activity, posting the call on the most
							// recently registered activity's UI thread; if none is registered, the
							// click does nothing.
							if (EbnewApplication.activities.size() > 0) {
								EbnewApplication.activities.get(EbnewApplication.activities.size() - 1).runOnUiThread(new Runnable() {
									@Override
									public void run() {
										CommonUtils.closeAllActivity();
									}
								});
							}
						}

					}
				}).setMessage(msg).show();
	}

	public void againSendMsgDialog(final Message msg, final Context context) {
		new AlertDialog.Builder(context).setTitle("是否重新发送消息？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Marks the message as sending again before it is handed to the activity's
						// send method.
						msg.status = 1;
						if (context instanceof ChatActivity) {
							// The content type's last character picks the send path: "1" voice,
							// "2" image, anything else text; contexts that are neither chat
							// activity send nothing but still close the dialog.
							if (msg.contenttype.endsWith("1")) {
								((ChatActivity) context)
										.sendVoiceMessage(msg);
							} else if (msg.contenttype.endsWith("2")) {
								((ChatActivity) context)
										.sendImageMessage(msg);
							} else {
								((ChatActivity) context).sendMsg(msg);
							}
						} else if (context instanceof GroupChatActivity) {
							if (msg.contenttype.endsWith("1")) {
								((GroupChatActivity) context)
										.sendVoiceMessage(msg);
							} else if (msg.contenttype.endsWith("2")) {
								((GroupChatActivity) context)
										.sendImageMessage(msg);
							} else {
								((GroupChatActivity) context).sendMsg(msg);
							}
						}
						dialog.dismiss();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	public void updateGroupNickOrGroupUserNickDialog(final int type, final String name, final String roomid, final Context context, final String nick) {
		View view = View.inflate(context,R.layout.dialog_groupnick,null);
		// Shown immediately because getButton is only usable once the dialog exists; the null
		// listener leaves the positive button closing the dialog until the first edit replaces its
		// handler.
		final android.app.AlertDialog builder = new AlertDialog.Builder(context).setView(view)
				.setPositiveButton("确定",null)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();

		TextView title = (TextView) view.findViewById(R.id.dialog_groupnick_title);
		title.setText(type == 1 ? "群聊名称" : (type == 2 ? "我在本群的名称" : "错误啦啦啦~~~"));

		final TextView msg = (TextView) view.findViewById(R.id.dialog_groupnick_msg);
		final EditText et = (EditText) view.findViewById(R.id.dialog_groupnick_et);
		// Installed on the positive button only when the edited text is valid and differs from the
		// original; it shows a 5000 ms progress dialog, sends the rename for type 1 or 2, then
		// closes.
		final View.OnClickListener trueClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProgressDlgUtil.showProgressDlg("请稍候……", context, true, 5000l);
				if (type == 1) {
					SendRequsetUtils.changGroupSubjectXI(roomid, et.getText().toString(), nick);
				} else if (type == 2) {
					SendRequsetUtils.changGroupMemberNickXI(roomid, et.getText().toString());
				}
				builder.dismiss();
            }
        };
		// Set before the watcher is attached, so prefilling does not trigger validation; the
		// cursor is then moved to the end.
		et.setText(name == null ? "" : name);
		et.setSelection(et.getText().length());
		et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each failing check clears the positive button's listener so clicking it does
				// nothing; e.g. "a" fails the 2-character minimum.
				if (s.toString().length() < 2) {
					msg.setText("输入内容少于2字符");
					builder.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(null);
				} else if (s.toString().length() > (type == 1 ? 32 : (type == 2 ? 16 : 16))) {
					msg.setText("输入内容大于" + (type == 1 ? 32 : (type == 2 ? 16 : 16)) + "字符");
					builder.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(null);
				} else if ((type == 1 ? !s.toString().matches("^[\\u4E00-\\u9FA5\\uF900-\\uFA2D\\w-,]+$") : (type == 2 ? !s.toString().matches("^[\\u4E00-\\u9FA5\\uF900-\\uFA2D\\w-]+$") : false))) {
					msg.setText(type == 1 ? "只能输入字母，中文，数字，减号，英文逗号及下划线" : (type == 2 ? "只能输入字母，中文，数字，减号及下划线" : "异常符号错误"));
					builder.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(null);
				} else {
					msg.setText("");
					// Valid text equal to the original name just closes the dialog without sending
					// a request.
					if (et.getText().toString().equals(name)) {
						builder.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								builder.dismiss();
							}
						});
					} else {
						builder.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(trueClickListener);
					}
				}
			}
		});
	}

	/**
	 * @param upgradetype 升级类型(1:强制 2:不强制)
	 * @param desc
	 *            更新描述
	 * @param url
	 *            地址
	 */
	public void checkVersionDialog(final Context context, final int upgradetype, final String url, final String desc, final CommonCallBack callBack) {

		AlertDialog.Builder aBuilder = new AlertDialog.Builder(context)
				.setPositiveButton("立即升级", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								try {
									// Clears the dialog's mShowing flag in its superclass so the
									// dismissal that follows a button click is skipped, keeping
									// the prompt on screen after the browser opens.
									Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
									field.setAccessible(true);
									field.set(dialog, false);
								} catch (Exception e) {
									e.printStackTrace();
								}
								// Opens the download URL with an ACTION_VIEW intent, leaving the
								// handling to whatever app resolves it.
								Uri uri = Uri.parse(url
										.toString());
								Intent intent = new Intent(Intent.ACTION_VIEW,
										uri);
								context.startActivity(intent);
							}
						})
				.setMessage(desc)
				.setNegativeButton("下次再说", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							// Restores the showing flag first, otherwise the dismiss below would
							// be ignored after an earlier upgrade click.
							Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
							field.setAccessible(true);
							field.set(dialog, true);
						}catch (Exception e) {
							e.printStackTrace();
						}
						dialog.dismiss();
						// Only the optional upgrade (2) continues into the app via the callback;
						// any other type closes all activities.
						if (upgradetype == 2) {
							if (callBack != null) callBack.callBack();
						} else {
							CommonUtils.closeAllActivity();
						}
						L.e("我被调用了~~~~~~~");

					}
				});
		TextView textView = new TextView(context);
		textView.setTextAppearance(context, android.R.style.TextAppearance_Holo_DialogWindowTitle);
		textView.setGravity(Gravity.CENTER);
		// A custom centered title is set only for types 1 and 2; other values show no title.
		if (upgradetype == 2) {
			textView.setText("有新版本 可供升级");
			aBuilder.setCustomTitle(textView);
		} else if (upgradetype == 1) {
			textView.setText("升级");
			aBuilder.setCustomTitle(textView);
		}

		// Not cancelable, so the back key cannot bypass the choice.
		aBuilder.setCancelable(false)
				.show();
	}

	public void commonDialog(Context context, String title, String msg, DialogInterface.OnClickListener positiveButtonOnClickListener) {
		// Defaults: cancelable, default positive text, and no negative button because its listener
		// is null.
		commonDialog(context, title, msg, null, positiveButtonOnClickListener, null, null);
	}

	public void commonDialog(Context context, String title, String msg, String positiveButtonText, DialogInterface.OnClickListener positiveButtonOnClickListener, String negativeButtonText, DialogInterface.OnClickListener negativeButtonOnClickListener) {
		commonDialog(true, context, title, msg, positiveButtonText, positiveButtonOnClickListener, negativeButtonText, negativeButtonOnClickListener);
	}

	public void commonDialog(boolean isCancelable, Context context, String title, String msg, String positiveButtonText, DialogInterface.OnClickListener positiveButtonOnClickListener,String negativeButtonText, DialogInterface.OnClickListener negativeButtonOnClickListener){
		// The positive button is always present, falling back to a default label when the text is
		// null or empty.
		AlertDialog.Builder aBuilder = new AlertDialog.Builder(context).setPositiveButton(TextUtils.isEmpty(positiveButtonText) ? "确定" : positiveButtonText, positiveButtonOnClickListener);
		if (!TextUtils.isEmpty(title)) aBuilder.setTitle(title);
		if (!TextUtils.isEmpty(msg)) aBuilder.setMessage(msg);
		// The negative button appears only when a listener is given; its text alone is not enough.
		if (negativeButtonOnClickListener != null) aBuilder.setNegativeButton(TextUtils.isEmpty(negativeButtonText) ? "取消" : negativeButtonText, negativeButtonOnClickListener);
		if (!isCancelable) aBuilder.setCancelable(false);
		aBuilder.show();
	}

	public void deleteFriendDialog(final Context context) {
		View view = View.inflate(context, R.layout.dialog_groupnick, null);
		// Both listeners are empty, so either button only closes the dialog through the standard
		// dismissal after a click.
		AlertDialog.Builder aBuilder = new AlertDialog.Builder(context).setView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		aBuilder.show();
	}
}
