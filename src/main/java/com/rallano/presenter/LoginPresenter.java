/*
 * Drives the login screen by sitting between the view and a LoginBusiness request. The constructor
 * registers the presenter with the view, and start() resets the app-wide login status and stored
 * preferences before asking the view to load its data. loginWeb() shows a progress dialog, runs
 * the login, and routes the callback's success or error back to the view. stop() drops the view,
 * so the callback handlers check for null before using it.
 */
package com.rallano.presenter;

import com.rallano.base.EbnewApplication;
import com.rallano.function.login.LoginBusiness;
import com.rallano.function.login.data.LoginSPInterface;
import com.rallano.presenter.contract.ILoginContract;

import javax.inject.Inject;

public class LoginPresenter implements ILoginContract.IPresenter {

    private ILoginContract.IView loginView;

    /**
     * The view gets this presenter through setPresenter during construction, so each side holds
     * the other from then on.
     */
    @Inject
    public LoginPresenter(ILoginContract.IView loginView) {
        this.loginView = loginView;
        loginView.setPresenter(this);
    }


    /**
     * The callback's onError receives a numeric state, which is ignored here; only errMsg reaches
     * the toast.
     */
    @Override
    public void loginWeb(String loginName, String password) {
        loginView.showProgressDialog("登录中……");
        LoginBusiness business = new LoginBusiness(new LoginBusiness.LoginBusinessCallback() {

            @Override
            public void onSuccess() {
                handlerLoginSuccess();
            }

            @Override
            public void onError(long state, String errMsg) {
                handlerLoginError(errMsg);
            }

        });
        business.login(loginName, password);
    }

    /**
     * Marks the application's isLoginStatus as 1 and clears saved login preferences through
     * clearSPExceptUserName before the view initializes.
     */
    private void initLogin() {
        EbnewApplication.getInstance().isLoginStatus = 1;
        LoginSPInterface.INSTANCE.clearSPExceptUserName();
    }


    /**
     * The null check lets a login reply that arrives after stop() be dropped instead of touching a
     * released view.
     */
    private void handlerLoginSuccess() {
        if (loginView != null) {
            loginView.stopProgressDialog();
            loginView.loginSuccess();
        }
    }

    private void handlerLoginError(String errMsg) {
        if (loginView != null) {
            loginView.stopProgressDialog();
            loginView.showShortToast(errMsg);
        }
    }

    @Override
    public void start() {
        initLogin();
        loginView.initData();
    }

    /**
     * start() and setLoginBtnEnabled() use loginView without a null check, so they must not be
     * called after this.
     */
    @Override
    public void stop() {
        loginView = null;
    }

    @Override
    public void setLoginBtnEnabled(String userName, String password) {
        loginView.setLoginBtnEnabled(userName, password);
    }

    @Override
    public String getLoginNameFromSP() {
        return LoginSPInterface.INSTANCE.getLoginName();
    }

}
