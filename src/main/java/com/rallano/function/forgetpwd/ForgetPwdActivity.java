/*
 * Runs a two-step password recovery in one fragment container. The first step verifies the user's
 * identity, and the second sends a verification code and sets the new password. Both fragments are
 * built up front and handed to a Dagger module that builds the presenter. When verification
 * succeeds, the container is swapped to the second step and the title follows the visible step.
 * Other screens open this one through the static launch method.
 */
package com.rallano.function.forgetpwd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.rallano.R;
import com.rallano.base.AbsBaseActivity;
import com.rallano.component.DaggerForgetPwdComponent;
import com.rallano.component.ForgetPwdComponent;
import com.rallano.presenter.ForgetPwdPresenter;
import com.rallano.presenter.module.ForgetPwdPresenterModule;
import com.rallano.view.TitleView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import javax.inject.Inject;

@ContentView(R.layout.activity_forgetpwd)
public class ForgetPwdActivity extends AbsBaseActivity {
    @ViewInject(R.id.forgetpwd_title)
    TitleView titleView;

    @Inject
    ForgetPwdPresenter forgetPwdPresenter;

    private FragmentManager supportFragmentManager;

    // 验证身份
    private final String TAG_VERIFY_IDENTITY = "VerifyIdentityFragment";
    private VerifyIdentityFragment verifyIdentityFragment;

    // 获取验证码并重设密码
    private final String TAG_SEND_CODE_AND_RESET_PWD = "SendVCodeAndResetPwdFragment";
    private SendVCodeAndResetPwdFragment sendVCodeAndResetpwdFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before initView, because changeTitle calls titleView and would otherwise
        // hit a null reference.
        ViewUtils.inject(this);

        supportFragmentManager = getSupportFragmentManager();

        // init View
        initView();
    }

    /**
     * Both fragments are found or created before the Dagger component because the module receives
     * these exact instances. The presenter talks only to them, so replacing either fragment object
     * later would leave the presenter bound to the old one. A recreated screen (after a rotation)
     * keeps the step the fragment manager restored.
     */
    private void initView() {
        Fragment restored = supportFragmentManager.findFragmentById(R.id.content_fragment);
        // On a first launch nothing is restored, so restored is null, both instanceof checks are
        // false, and the identity-check title is shown.
        changeTitle(restored instanceof SendVCodeAndResetPwdFragment ? TAG_SEND_CODE_AND_RESET_PWD : TAG_VERIFY_IDENTITY);

        // At most one of the two fields can be the restored instance. For example, if the reset
        // fragment was restored, this field gets a fresh, unattached VerifyIdentityFragment.
        verifyIdentityFragment = restored instanceof VerifyIdentityFragment ? (VerifyIdentityFragment) restored : new VerifyIdentityFragment();
        sendVCodeAndResetpwdFragment = restored instanceof SendVCodeAndResetPwdFragment ? (SendVCodeAndResetPwdFragment) restored : new SendVCodeAndResetPwdFragment();

        // dagger2 框架加载presenter
        ForgetPwdComponent forgetPwdComponent = DaggerForgetPwdComponent.builder()
                .forgetPwdPresenterModule(new ForgetPwdPresenterModule(sendVCodeAndResetpwdFragment, verifyIdentityFragment))
                .build();

        // This fills forgetPwdPresenter through the component's members injector, so the presenter
        // field is usable only after this call.
        forgetPwdComponent.inject(this);

        // first show VerifyIdentity Fragment
        if (restored == null) {
            supportFragmentManager.beginTransaction()
                    .replace(R.id.content_fragment, verifyIdentityFragment, TAG_VERIFY_IDENTITY)
                    .commit();
        }

    }


    /**
     * VerifyIdentityFragment.verifySuccess calls this with a non-empty id and mobile. The reset
     * fragment's onCreate reads back the "jid" and "mobile" keys and finishes the activity when it
     * finds no arguments.
     */
    public void verifySuccessAndNext(String jid, String mobile) {
        // 验证身份成功，跳转下一步
        // Transfer jid and mobile
        Bundle arguments = new Bundle();
        arguments.putString("jid", jid);
        arguments.putString("mobile", mobile);
        sendVCodeAndResetpwdFragment.setArguments(arguments);

        supportFragmentManager.beginTransaction()
                .replace(R.id.content_fragment, sendVCodeAndResetpwdFragment, TAG_SEND_CODE_AND_RESET_PWD)
                .commit();
        changeTitle(TAG_SEND_CODE_AND_RESET_PWD);
    }

    /**
     * The fragment tags double as step identifiers. Any other tag matches no case and leaves the
     * title unchanged.
     */
    public void changeTitle(String tag) {
        switch (tag) {
            case TAG_VERIFY_IDENTITY:
                titleView.setTitle(R.string.fragment_forgetpwd_check_identity_title_text);
                break;
            case TAG_SEND_CODE_AND_RESET_PWD:
                titleView.setTitle(R.string.fragment_forgetpwd_send_vcode_and_resetpwd_title_text);
                break;
        }
    }

    /**
     * start activity
     */
    public static void launch(Activity activity) {
        // No extras are passed, so every launch starts the flow at identity verification.
        Intent intent = new Intent(activity, ForgetPwdActivity.class);
        activity.startActivity(intent);
    }
}
