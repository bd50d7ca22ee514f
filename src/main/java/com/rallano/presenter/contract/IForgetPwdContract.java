/*
 * Declares a password-reset flow: a presenter holds the account id and mobile number, requests and
 * checks a verification code and sends the new password, while two views receive identity-check
 * results and reset progress.
 */
package com.rallano.presenter.contract;

import com.rallano.base.IBasePresenter;
import com.rallano.base.IBaseView;
import com.rallano.presenter.ForgetPwdPresenter;

public interface IForgetPwdContract {

    interface IPresenter extends IBasePresenter {
        void setJidAndMobile(String jid, String mobile);
        void getVCode();
        void verifyIdentity(String vCode);
        void sentNewPwd(String pwd, String confirmPwd);
    }

    interface ICheckIdentityView extends IBaseView<ForgetPwdPresenter> {
        void verifySuccess(String jid, String mobile);
        void verifyFailed(int code, String msg);
    }

    interface IResetPwdView extends IBaseView<ForgetPwdPresenter> {
        void onSendNewPwdSuccess();
        void onGetVCodeStart(int sec);
        void onGetVCodeFailed();
    }
}
