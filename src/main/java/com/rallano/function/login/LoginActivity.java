package com.rallano.function.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.rallano.R;
import com.rallano.base.AbsBaseActivity;
import com.rallano.base.EbnewApplication;
import com.rallano.component.DaggerLoginComponent;
import com.rallano.component.LoginComponent;
import com.rallano.presenter.LoginPresenter;
import com.rallano.presenter.module.LoginPresenterModule;

import javax.inject.Inject;

/**
 * 登录界面，承载LoginFragment
 */
public class LoginActivity extends AbsBaseActivity {

    @Inject
    LoginPresenter loginPresenter;

    private FragmentManager supportFragmentManager;

    private final String TAG_LOGIN = "LoginFragment";
    private LoginFragment loginFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_host);

        supportFragmentManager = getSupportFragmentManager();

        // init View
        initView();
    }

    /**
     * The fragment is got before the Dagger component because the module receives this exact
     * instance; building the presenter hands it to the fragment through setPresenter. After a
     * recreation the restored fragment is reused, so it gets a presenter too.
     */
    private void initView() {
        loginFragment = (LoginFragment) supportFragmentManager.findFragmentByTag(TAG_LOGIN);
        if (loginFragment == null) {
            loginFragment = new LoginFragment();
        }

        // dagger2 框架加载presenter
        LoginComponent loginComponent = DaggerLoginComponent.builder()
                .loginPresenterModule(new LoginPresenterModule(loginFragment))
                .build();

        loginComponent.inject(this);

        supportFragmentManager.beginTransaction()
                .replace(R.id.content_fragment, loginFragment, TAG_LOGIN)
                .commit();
    }

    @Override
    protected void onDestroy() {
        // A login result arriving after this is dropped by the presenter.
        loginPresenter.stop();
        super.onDestroy();
    }

    /**
     * 清空任务栈并打开登录界面
     */
    public static void clearActivityTaskAndOpenLoginActivity() {
        EbnewApplication application = EbnewApplication.getInstance();
        Intent intent = new Intent(application, LoginActivity.class);
        // Started from the application context, so NEW_TASK is required; CLEAR_TASK finishes every
        // other screen of the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        application.startActivity(intent);
    }
}
