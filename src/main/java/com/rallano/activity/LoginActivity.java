/*
 * Login screen that checks the account and password fields as the user types and enables the login
 * button only when both pass. A login runs through LoginBusiness, and its outcome comes back as a
 * LoginEvent on EventBus. onEventMainThread reacts to that event: success opens MainActivity and
 * finishes; error codes 881 to 889 go to XmppCallback.judgeError; any other failure closes the
 * progress dialog and shows the message. The screen sets EbnewApplication.isLoginStatus to 1 and
 * pre-fills the last saved login name. In debug builds, an options menu chooses which server
 * settings UrlManager uses.
 */
package com.rallano.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallano.R;
import com.rallano.base.AbsBaseActivity;
import com.rallano.base.EbnewApplication;
import com.rallano.event.BaseEvent;
import com.rallano.event.LoginEvent;
import com.rallano.function.login.LoginBusiness;
import com.rallano.httputils.UrlManager;
import com.rallano.otherutils.CommonCallBack;
import com.rallano.otherutils.L;
import com.rallano.otherutils.PreferenceUtils;
import com.rallano.otherutils.ProgressDlgUtil;
import com.rallano.otherutils.T;
import com.rallano.util.DataValidation;
import com.rallano.view.ClearEditTextWithValidation;
import com.rallano.xmpp.XmppCallback;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

@ContentView(R.layout.activity_login)
public class LoginActivity extends AbsBaseActivity{

	@ViewInject(R.id.login_iv_username_status)
	private ImageView login_iv_username_status;
    @ViewInject(R.id.login_iv_password_status)
    private ImageView login_iv_password_status;
    @ViewInject(R.id.login_et_username)
    private ClearEditTextWithValidation login_et_username;
    @ViewInject(R.id.login_et_password)
    private ClearEditTextWithValidation login_et_password;
    @ViewInject(R.id.login_btn_login)
    private Button login_btn_login;
    @ViewInject(R.id.login_tv_registered)
    private TextView login_tv_registered;
    @ViewInject(R.id.login_tv_forget_password)
    private TextView login_tv_forget_password;
    @ViewInject(R.id.login_tv_error)
    private TextView login_tv_error;
    @ViewInject(R.id.login_password_show_btn)
    private TextView login_password_show_btn;
    @ViewInject(R.id.rl_root)
    private RelativeLayout rl_root;
    @ViewInject(R.id.iv_logo)
    private ImageView iv_logo;
	
	/**
	 * Holds the saved name during onCreate, then is overwritten with the lowercased input on every
	 * login attempt.
	 */
	private String loginName;
    private String password;
    private CommonCallBack callBack;
    
    /**
     * EventBus calls this on the main thread for each posted BaseEvent while the activity is
     * registered, and only LoginEvent is acted on. The range check is inclusive: 881 and 889 go to
     * judgeError, while 880 and 890 take the toast branch.
     */
    public void onEventMainThread(BaseEvent event){
    	
    	if(event instanceof LoginEvent){
    		
    		LoginEvent loginEvent = (LoginEvent)event;
    		
    		if(loginEvent.isSuccess){
    			
    			startActivity(new Intent(LoginActivity.this, MainActivity.class));
    			// Finishing removes the login screen from the back stack, so Back in MainActivity
    			// does not return here.
    			finish();
    			
    		}else if(loginEvent.errorCode >= 881 && loginEvent.errorCode <= 889){
    			
    			// The progress dialog is not stopped on this branch.
    			XmppCallback.judgeError(loginEvent.errorCode);
    		}else{
    			ProgressDlgUtil.stopProgressDlg();
    			T.showShort(this, loginEvent.jidOrMsg);
    		}
    	}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ViewUtils.inject applies the @ContentView layout and fills the @ViewInject fields, so
        // every view access below must come after it.
        ViewUtils.inject(this);
        
        /**表示登陆页面*/
        EbnewApplication.getInstance().isLoginStatus = 1;

        //根据根布局与当前布局的高度差（如软键盘弹出时）隐藏或显示logo
        rl_root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                int rootViewHeight = rl_root.getRootView().getHeight();
                int parentHeight = rl_root.getHeight();
                // Example: a root view 1920 px tall and rl_root 1100 px tall give 820, above the
                // 100 px threshold, so the logo is hidden. When the two heights are within 100 px,
                // the logo shows.
                int heightDiff = rootViewHeight - parentHeight;
                if(heightDiff > 100){
                    iv_logo.setVisibility(View.GONE);
                }else{
                    iv_logo.setVisibility(View.VISIBLE);
                }
            }
        });


        //设置显示之前登录的账号
        loginName = PreferenceUtils.getPrefString("loginname", "");
        
        /**
         * 登录进度框回调：当前仍在登录页时，设置状态为登录页
         */
        callBack = new CommonCallBack() {
			
			@Override
			public void callBack() {
				// Treats index 0 of the shared activity list as the current page, which holds only
				// while that list is kept newest-first.
				if(EbnewApplication.activities.get(0) instanceof LoginActivity){
					
					EbnewApplication.getInstance().isLoginStatus = 1;
				}

			}
		};

        //用户名的错误信息状态显示
        login_et_username.setInfoView(login_tv_error);
        // Both fields write to the same error TextView, so whichever field validated last decides
        // what it shows.
        login_et_password.setInfoView(login_tv_error);

        //用户名的edittext开始输入时状态显示
        login_et_username.setIndicatorView(login_iv_username_status);
        login_et_password.setIndicatorView(login_iv_password_status);

        //设置用户名，密码验证方式
        login_et_username.setDataValidationCallback(new DataValidation.ValidatePhoneNumber());
        login_et_password.setDataValidationCallback(new DataValidation.ValidatePassword());

        //用户名获取/失去焦点事件监听
        login_et_username.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            // On gaining focus the field takes the other field's current validation result as its
            // previous info; it re-validates its own text on both gain and loss of focus.
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                //获取焦点时执行代码
                if(hasFocus){
                    login_et_username.setPreValidationInfo(login_et_password.getValidationInfo());
                }
                //校验输入内容
                login_et_username.dataValidation(login_et_username.getText());

            }
        });

        // Mirrors the username listener with the roles swapped, so each field sees the other's
        // latest result.
        login_et_password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                //获取焦点时执行代码
                if(hasFocus){
                    login_et_password.setPreValidationInfo(login_et_username.getValidationInfo());
                }
                //校验输入内容
                login_et_password.dataValidation(login_et_password.getText());

            }
        });

        login_et_username.setTextWatcherCallBack(new ClearEditTextWithValidation.TextWatcherCallBack() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Reads the validation state of both fields, so typing in either one re-evaluates the
            // button. The button enables only when both report CORRECT.
            @Override
            public void afterTextChanged(Editable s) {
                //根据数据校验结果设置登录按钮的状态
                if((login_et_password.getValidationInfo().mInfoType == DataValidation.ValidationInfo.CORRECT)&&(login_et_username.getValidationInfo().mInfoType == DataValidation.ValidationInfo.CORRECT)){
                    login_btn_login.setEnabled(true);
                }else{
                    login_btn_login.setEnabled(false);
                }
            }
        });

        // Same rule as the username watcher; either watcher alone is enough to keep the button in
        // step with both fields.
        login_et_password.setTextWatcherCallBack(new ClearEditTextWithValidation.TextWatcherCallBack() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //根据数据校验结果设置登录按钮的状态
                int length = s.length();
                if((login_et_password.getValidationInfo().mInfoType == DataValidation.ValidationInfo.CORRECT)&&(login_et_username.getValidationInfo().mInfoType == DataValidation.ValidationInfo.CORRECT)){
                    login_btn_login.setEnabled(true);
                }else{
                    login_btn_login.setEnabled(false);
                }
            }
        });

        //密码输入框监听软键盘点击登录事件
        login_et_password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action with both fields valid starts a login; returning true
                // consumes every editor action, including other action ids.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if((login_et_password.getValidationInfo().mInfoType == DataValidation.ValidationInfo.CORRECT)&&(login_et_username.getValidationInfo().mInfoType == DataValidation.ValidationInfo.CORRECT)) {
                        login();
                    }

                }
                return true;
            }
        });

        // With a saved name, the account field is filled and focus moves to the password field.
        if (!"".equals(loginName)) {
            login_et_username.setText(loginName);
            login_et_password.requestFocus();
        }
        login_et_username.clearFocus();
        login_et_password.clearFocus();
        // Cleared last, after any validation the focus changes above may have triggered, so the
        // screen opens without an error message.
        login_tv_error.setText("");

        //注册EventBus服务
        EventBus.getDefault().register(this);

    }


    @Override
	protected void onDestroy() {
		// Unregistering stops EventBus from delivering LoginEvents to a destroyed activity;
		// registration happens at the end of onCreate.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
    public void onBackPressed() {
        EbnewApplication.getInstance().unregisterReceiver(EbnewApplication.getInstance().ccr);
        EbnewApplication.getInstance().ccr = null;
        super.onBackPressed();
    }
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {

		// These items exist only when L.isDebug is true. The test item sets whichPackage to 2 and
		// the production item sets it to 1. Returning false lets normal menu handling continue.
		if (L.isDebug) {
			menu.add("测试服").setOnMenuItemClickListener(
					new MenuItem.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							UrlManager.INSTANCE.whichPackage = 2;
							return false;
						}
					});
			menu.add("正式服").setOnMenuItemClickListener(
					new MenuItem.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							UrlManager.INSTANCE.whichPackage = 1;
							return false;
						}
					});
			// Opens a dialog for a custom server address, a version-check address and its port; OK
			// stores them and sets whichPackage to 3.
			menu.add("输入自己的服务器地址").setOnMenuItemClickListener(
					new MenuItem.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {

							View rootView = View.inflate(LoginActivity.this, R.layout.dialog_input_serverip_or_port, null);
							final EditText inputServerIP = (EditText)rootView.findViewById(R.id.cm_server_ip);
							final EditText inputVersionServerIP = (EditText)rootView.findViewById(R.id.version_ip);
							final EditText inputVersionServerPort = (EditText)rootView.findViewById(R.id.version_port);
							AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
							builder.setTitle("请输入服务器地址：")
									.setIcon(android.R.drawable.ic_dialog_info)
									.setView(rootView)
									.setNegativeButton("Cancel", null);
							builder.setPositiveButton("Ok",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// 获取输入框的内容
											String serverIP = inputServerIP.getText().toString();
											String versionServerIP = inputVersionServerIP.getText().toString();
											String versionServerPort = inputVersionServerPort.getText().toString();
											// All three inputs must be non-empty, and the port
											// must parse as an int. For example, "8080" is saved,
											// while "80a" shows the port toast and returns before
											// any preference is written.
											if ((TextUtils.isEmpty(serverIP)) || (TextUtils.isEmpty(versionServerIP)) || (TextUtils.isEmpty(versionServerPort))) {
												T.showShort(LoginActivity.this, "输入为空，请重新输入");
											} else {
												int versionPort;
												try {
													versionPort = Integer.parseInt(versionServerPort);
												} catch (NumberFormatException e) {
													T.showShort(LoginActivity.this, "端口输入有误，请重新输入");
													return;
												}
												// The three preferences are written before
												// whichPackage becomes 3, so they are already stored
												// when that value is set.
												PreferenceUtils.setPrefString("testip", serverIP);
												//设置用来检测版本信息的服务器ip
												PreferenceUtils.setPrefString("testversionip", versionServerIP);
												PreferenceUtils.setPrefInt("testversionport", versionPort);
												UrlManager.INSTANCE.whichPackage = 3;
											}
										}
									});
							builder.show();

							return false;
						}
					});
		}

        return super.onCreateOptionsMenu(menu);
    }
	
	@OnClick({R.id.login_password_show_btn,R.id.login_btn_login,
		R.id.login_tv_forget_password,R.id.login_tv_registered})
    public void onClick(View v){
        switch (v.getId()) {
            case R.id.login_password_show_btn:
                // Compares against the shared PasswordTransformationMethod instance: a masked
                // field switches to plain text and anything else switches back to masked. The icon
                // follows the state, and the cursor is then moved to the end of the text.
                if (login_et_password.getTransformationMethod() == PasswordTransformationMethod.getInstance()) {
                    login_et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    login_password_show_btn.setBackgroundResource(R.drawable.setting_image_password2);
                } else {
                    login_et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    login_password_show_btn.setBackgroundResource(R.drawable.setting_image_password1);
                }
                login_et_password.setSelection(login_et_password.getText().length());
                break;
            case R.id.login_btn_login:
                login();
                break;
            case R.id.login_tv_forget_password:
                // Both the reset and register screens receive the current account text, possibly
                // empty, as the phoneNumber extra.
                Intent forgetPwItent = new Intent(this, ResetPwFgActivity_new.class);
                forgetPwItent.putExtra("phoneNumber", login_et_username.getText().toString());
                startActivity(forgetPwItent);
                break;
            case R.id.login_tv_registered:
                Intent registeredItent = new Intent(this, RegisterFgActivity_new.class);
                registeredItent.putExtra("phoneNumber", login_et_username.getText().toString());
                startActivity(registeredItent);
                break;

            default:
                break;
        }


    }
	
	/**
     * 调用XMPP的登陆接口
     * 对账号和密码进行空和长度的判断
     */
    private void login() {

        //将账号转换成小写
        loginName = login_et_username.getText().toString().toLowerCase();
        password = login_et_password.getText().toString();

        // Checks run in order: empty name, empty password, name not made only of letters, digits
        // and underscores, password under 6 characters, then name length outside 2 to 20. Example:
        // "User_01" becomes "user_01", matches, and has length 7, so with password "abc123" the
        // login proceeds. "a" passes the pattern but fails the length check.
        if (TextUtils.isEmpty(loginName)) {
            T.showShort(this, "商麦账号不能为空，请输入账号");
        } else if (TextUtils.isEmpty(password)) {
            T.showShort(this, "密码不能为空，请输入密码");
        } else if(!loginName.matches("^[A-Za-z0-9_]+$")) {
            T.showShort(this, "账号或密码错误，请重新填写");
		} else if(password.length() < 6) {
			T.showShort(this, "账号或密码错误，请重新填写");
        }  else {

        	if(loginName.length() <2 || loginName.length() >20){
                T.showShort(this, "账号或密码错误，请重新填写");
                return;
            }
        	
            // The progress dialog gets 60 * 1000 = 60000 ms and callBack; the failure branch of
            // onEventMainThread stops it.
            ProgressDlgUtil.showProgressDlg("登录中……", this, false, 60 * 1000L, callBack);
            // The callbacks touch no views; they post a LoginEvent, and EventBus delivers it to
            // onEventMainThread on the main thread, whichever thread LoginBusiness calls back on.
            new LoginBusiness(new LoginBusiness.LoginBusinessCallback() {
                @Override
                public void onSuccess() {
                    EventBus.getDefault().post(new LoginEvent(true, 0, EbnewApplication.getInstance().getCurrUserJid()));
                }

                @Override
                public void onError(long loginResurt, String loginMessage) {
                    // The long result is cast to int as the event's errorCode, and that int is
                    // what the 881 to 889 range check reads.
                    EventBus.getDefault().post(new LoginEvent(false, (int) loginResurt, loginMessage));
                }
            }).login(loginName, password);

        }
    }
	
	
}
