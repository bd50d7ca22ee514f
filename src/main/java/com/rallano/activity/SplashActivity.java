/*
 * Startup screen that resets the native messaging layer, runs a version check before login and
 * then routes the user onward. onCreate shows a progress dialog and starts the check. The result
 * comes back as a CheckVersionEvent on the main thread through EventBus, and that event leads to
 * an upgrade dialog, an error dialog or aotuLogin. aotuLogin either logs in with stored
 * credentials and opens the guide or main screen, or, when none are stored, waits two seconds and
 * opens the guide or login screen. The activity stays registered on EventBus from onCreate until
 * onDestroy, and back presses are ignored.
 */
package com.rallano.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.util.Pair;

import com.rallano.R;
import com.rallano.base.AbsBaseActivity;
import com.rallano.base.EbnewApplication;
import com.rallano.event.BaseEvent;
import com.rallano.event.CheckVersionEvent;
import com.rallano.function.guide.GuideActivity;
import com.rallano.function.login.LoginActivity;
import com.rallano.function.login.LoginBusiness;
import com.rallano.function.login.data.LoginSPInterface;
import com.rallano.httputils.HttpTools;
import com.rallano.otherutils.CommonCallBack;
import com.rallano.otherutils.CommonUtils;
import com.rallano.otherutils.DialogUtils;
import com.rallano.otherutils.L;
import com.rallano.otherutils.PreferenceUtils;
import com.rallano.otherutils.ProgressDlgUtil;
import com.rallano.xmpp.LoadJNI;
import com.rallano.xmpp.baseinterface.CheckVersionInterface;
import com.rallano.xmpp.beforelogininterface.InitInterface;
import com.rallano.xmpp.beforelogininterface.UnInitInterface;

import de.greenrobot.event.EventBus;

public class SplashActivity extends AbsBaseActivity {

    /**
     * Intent extra key, set to true when a successful automatic login opens GuideActivity instead
     * of MainActivity.
     */
    public static final String IS_TO_MAINACTIVITY = "isToMainActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        EbnewApplication.getInstance().killThread=new Object();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);


        // The native library is loaded before the uninit/initEx pair, and uninit runs before
        // initEx on every launch.
        LoadJNI.load();
        UnInitInterface unInitInterface = new UnInitInterface();
        unInitInterface.uninit();
        InitInterface initInterface = new InitInterface();
        initInterface.initEx();
        L.openCLog(SplashActivity.this);
        // Registered before the version check starts, so the CheckVersionEvent that answers it can
        // reach onEventMainThread; it is unregistered in onDestroy.
        EventBus.getDefault().register(this);

        // The dialog stays up until onEventMainThread stops it on a BEFORELOGIN version result.
        ProgressDlgUtil.showProgressDlg("版本检查中……",
                SplashActivity.this, false, 0);
        // The BEFORELOGIN entrance tags this request, and onEventMainThread ignores version events
        // from any other entrance.
        CheckVersionInterface checkVersionInterface = new CheckVersionInterface(CheckVersionInterface.CheckVersionEntrance.BEFORELOGIN);
        checkVersionInterface.checkVersionEx();

    }


    /**
     * Shows a warning with a single close button; closing it cancels the dialog and finishes the
     * activity, so a failed version check ends the splash screen instead of going on to login.
     */
    private void showErrorDialog(String logMsg) {
        DialogUtils dialogUtils = DialogUtils.getInstance();
        dialogUtils.commonDialog(false, SplashActivity.this, "警告：", logMsg, "关闭", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                finish();
            }
        }, null, null);
    }


    /**
     * With a stored name and password it logs in. On success it opens GuideActivity with
     * IS_TO_MAINACTIVITY when CommonUtils.isInitApp() is true, otherwise MainActivity, and then
     * finishes. On failure it reports the error code and goes to login. With no stored pair it
     * waits 2000 ms, then picks the guide or login screen by the same isInitApp test.
     */
    private void aotuLogin() {
        Pair<String, String> userNameAndPwd = LoginSPInterface.INSTANCE.getLoginNameAndPwd();
        if (userNameAndPwd != null) {
            LoginBusiness loginBusiness = new LoginBusiness(
                    new LoginBusiness.LoginBusinessCallback() {

                        @Override
                        public void onSuccess() {
                            if (CommonUtils.isInitApp()) {
                                Intent intent = new Intent(SplashActivity.this, GuideActivity.class);
                                intent.putExtra(IS_TO_MAINACTIVITY,true);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                                startActivity(intent);
                            }
                            finish();

                        }

                        @Override
                        public void onError(long errorCode, String errorMsg) {
                            // The long error code is narrowed to int for HttpTools.TCPError before
                            // falling back to the login screen.
                            HttpTools.TCPError((int) errorCode);
                            intoLoginActivity();
                        }
                    });
            loginBusiness.login(userNameAndPwd.first, userNameAndPwd.second);
        } else {
            // new Handler() uses the calling thread's looper; when called from onEventMainThread
            // that is the main thread, so the Runnable runs on the UI thread after 2000 ms.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (CommonUtils.isInitApp()) {
                        intoGuideActivity();
                    } else {
                        intoLoginActivity();
                    }
                }
            }, 2000);

        }
    }


    /**
     * Only CheckVersionEvents from the BEFORELOGIN entrance are handled. The progress dialog is
     * stopped first; then a successful check branches on upgradetype, and a failed one shows the
     * error dialog.
     */
    public void onEventMainThread(BaseEvent event) {
        if (event instanceof CheckVersionEvent) {
            CheckVersionEvent checkVersionEvent = (CheckVersionEvent) event;
            if (CheckVersionInterface.CheckVersionEntrance.BEFORELOGIN.equals(checkVersionEvent.checkVersionEntrance)) {
                ProgressDlgUtil.stopProgressDlg();
                if (checkVersionEvent.isSuccess) {
                    switch (checkVersionEvent.upgradetype) {
                        case 0://	0	已是最新版本

                            // Already current: pauses one second on the calling thread before
                            // login.
                            SystemClock.sleep(1000);
                            aotuLogin();
                            break;
                        case 1://	1	强制更新
                            // Forced update: the dialog gets a null callback, so this branch does
                            // not go on to aotuLogin.
                            DialogUtils.getInstance().checkVersionDialog(SplashActivity.this, checkVersionEvent.upgradetype, checkVersionEvent.url, checkVersionEvent.desc, null);
                            break;
                        case 2://	2	更新提示
                            // Optional update: the prompt is skipped if the last acknowledgement
                            // stored under update_time is at most 24 h old (86,400,000 ms).
                            // Example: stored at 10:00 yesterday and now 09:00 gives 82,800,000
                            // ms, so login proceeds without the dialog. A stored 0 means no
                            // earlier acknowledgement, so the dialog appears.
                            long prevCheckUpdateTime = PreferenceUtils.getPrefLong("update_time", 0);
                            boolean isCheckUpdate = true;
                            if (prevCheckUpdateTime != 0) {
                                long curTime = System.currentTimeMillis();
                                long intervalTime = curTime - prevCheckUpdateTime;

                                if (intervalTime <= 24 * 60 * 60 * 1000) {
                                    isCheckUpdate = false;
                                }
                            }
                            if (isCheckUpdate == false) {
                                aotuLogin();
                            } else {
                                DialogUtils.getInstance().checkVersionDialog(SplashActivity.this, checkVersionEvent.upgradetype, checkVersionEvent.url, checkVersionEvent.desc, new CommonCallBack() {
                                    @Override
                                    public void callBack() {
                                        // The timestamp is saved only when the dialog's callback
                                        // fires, so the 24 h window starts from that moment.
                                        PreferenceUtils.setSettingLong("update_time", System.currentTimeMillis());
                                        aotuLogin();
                                    }
                                });
                            }
                            break;
                    }
                } else {
                    showErrorDialog("版本更新失败，请重试！");
                }
            }
        }
    }

    private void intoLoginActivity() {
        LoginActivity.clearActivityTaskAndOpenLoginActivity();
    }


    private void intoGuideActivity() {
        startActivity(new Intent(SplashActivity.this, GuideActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        // Matches the register in onCreate, so the bus no longer refers to this activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Empty body, so back is ignored while the splash screen runs.
     */
    @Override
    public void onBackPressed() {
    }
}
