/*
 * Drives a forgotten-password flow across two views: identity verification, then a
 * verification-code request and a new-password submission on the reset view. Each step sends an
 * HTTP request through ForgetNetInterface, parses the string reply with Gson, and sorts the
 * outcome into success, a null reply or a server error code. Each outcome goes to a small handler
 * that updates the matching view. The identity and phone values used by the later steps must first
 * be set through setJidAndMobile. countDownSeconds is shared by getVCode and couldCountDown and
 * decides when a new code request is sent.
 */
package com.rallano.presenter;

import android.text.TextUtils;

import com.rallano.R;
import com.rallano.base.EbnewApplication;
import com.rallano.function.forgetpwd.data.ForgetNetInterface;
import com.rallano.function.forgetpwd.data.bean.response.GetVCodeResponse;
import com.rallano.function.forgetpwd.data.bean.response.SendNewPwdResponse;
import com.rallano.function.forgetpwd.data.bean.response.VerifyIdentityResponse;
import com.rallano.httputils.HttpTools;
import com.rallano.httputils.UrlManager;
import com.rallano.otherutils.L;
import com.rallano.presenter.contract.IForgetPwdContract;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import javax.inject.Inject;

public class ForgetPwdPresenter implements IForgetPwdContract.IPresenter {

    /**
     * Seconds left in the resend countdown: 60 when idle or reset, 0 once it has run out; only
     * couldCountDown changes it.
     */
    private int countDownSeconds = 60;
    private IForgetPwdContract.IResetPwdView resetPwdUI;
    private IForgetPwdContract.ICheckIdentityView verifyIdentityUI;

    /**
     * Stays null until setJidAndMobile runs; getVCode and sentNewPwd send it unchanged.
     */
    private String jid;
    private String mobile;

    @Inject
    public ForgetPwdPresenter(IForgetPwdContract.IResetPwdView resetPwdUI, IForgetPwdContract.ICheckIdentityView verifyIdentityUI) {
        this.resetPwdUI = resetPwdUI;
        this.verifyIdentityUI = verifyIdentityUI;
        // The presenter registers itself with both views at construction, so the views need no
        // separate step to reach it.
        this.resetPwdUI.setPresenter(this);
        this.verifyIdentityUI.setPresenter(this);
    }

    @Override
    public void start() {

    }

    @Override
    public void verifyIdentity(String content) {
        verifyIdentityUI.showProgressDialog("验证中……");
        ForgetNetInterface forgetNetInterface = new ForgetNetInterface();
        forgetNetInterface.checkIdentity(content,
                UrlManager.INSTANCE.getHTTPForgetpwdCheckUserServiceIP(),
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Gson gson = new Gson();
                        VerifyIdentityResponse loginResponseBean = gson.fromJson(responseInfo.result, VerifyIdentityResponse.class);
                        // Success needs a parsed reply with code ForgetNetInterface.SUCCESS; Gson
                        // returns null for an empty body, which is reported with the HTTP status
                        // and the generic service error string.
                        if (checkSuccess(loginResponseBean)) {
                            handleVerifySuccess(loginResponseBean.getUserId(), loginResponseBean.getMobile());
                        } else if (loginResponseBean == null) {
                            handleVerifyError(responseInfo.statusCode, EbnewApplication.getInstance().getString(R.string.service_error));
                        } else {
                            handleVerifyError(loginResponseBean.getCode(), loginResponseBean.getDesc());
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        L.e("ForgetNetInterface", "errcode:" + error.getExceptionCode() + "  " + error.toString());
                        // A non-empty text from HttpTools.HTTPError for the exception code
                        // replaces the library's message; otherwise msg is kept.
                        String result = HttpTools.HTTPError(error.getExceptionCode());
                        if (!TextUtils.isEmpty(result)) {
                            msg = result;
                        }
                        handleVerifyError(error.getExceptionCode(), msg);
                    }
                });
    }

    private boolean checkSuccess(VerifyIdentityResponse verifyIdentityResponse) {
        return verifyIdentityResponse != null && verifyIdentityResponse.getCode() == ForgetNetInterface.SUCCESS;
    }

    private void handleVerifySuccess(String userId, String mobile) {
        verifyIdentityUI.stopProgressDialog();
        verifyIdentityUI.verifySuccess(userId, mobile);
    }

    private void handleVerifyError(int errCode, String msg) {
        verifyIdentityUI.stopProgressDialog();
        verifyIdentityUI.verifyFailed(errCode, msg);
    }

    @Override
    public void setJidAndMobile(String jid, String mobile) {
        this.jid = jid;
        this.mobile = mobile;
    }

    @Override
    public void getVCode() {
        // The view is told the current count before the gate below, even when no request is sent.
        resetPwdUI.onGetVCodeStart(countDownSeconds);
        // A request goes out only when no countdown is running: at 60 before the first send or
        // after a reset, or at 0 once the count has run out. Example: after a send, 60 calls to
        // couldCountDown bring the count to 0 and getVCode sends again, while at 35 it sends
        // nothing.
        if (countDownSeconds == 0 || countDownSeconds == 60) {
            ForgetNetInterface forgetNetInterface = new ForgetNetInterface();
            forgetNetInterface.getVCode(jid, mobile,
                    UrlManager.INSTANCE.getHTTPForgetpwdVcodeServiceIP(),
                    new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            Gson gson = new Gson();
                            GetVCodeResponse vCodeResponse = gson.fromJson(responseInfo.result, GetVCodeResponse.class);
                            if (vCodeResponse == null) {
                                handleGetVCodeFailed(responseInfo.statusCode, EbnewApplication.getInstance().getString(R.string.service_error));
                            } else if (vCodeResponse.getCode() == ForgetNetInterface.SUCCESS) {
                                handleGetVCodeSuccess(vCodeResponse);
                            } else {
                                handleGetVCodeFailed(vCodeResponse.getCode(), vCodeResponse.getDesc());
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            String result = HttpTools.HTTPError(error.getExceptionCode());
                            if (!TextUtils.isEmpty(result)) {
                                msg = result;
                            }
                            handleGetVCodeFailed(error.getExceptionCode(), msg);
                        }
                    });
        }
    }

    private void handleGetVCodeSuccess(GetVCodeResponse vCodeResponse) {
        L.e("GetVCodeResponse", vCodeResponse.toString());
        resetPwdUI.showShortToast("验证码已发送");
    }

    /**
     * Tells the view the code request failed, then shows the server or HTTP message as a toast.
     */
    private void handleGetVCodeFailed(int code, String desc) {
        L.e("GetVCodeResponse", code + ":" + desc);
        resetPwdUI.onGetVCodeFailed();
        resetPwdUI.showShortToast(desc);
    }


    @Override
    public void sentNewPwd(String pwd_string, String vCode) {
        ForgetNetInterface forgetNetInterface = new ForgetNetInterface();
        forgetNetInterface.resetPassword(jid, mobile, vCode, pwd_string,
                UrlManager.INSTANCE.getHTTPForgetpwdUpdatepwdServiceIP(),
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Gson gson = new Gson();
                        SendNewPwdResponse sendNewPwdResponse = gson.fromJson(responseInfo.result, SendNewPwdResponse.class);
                        if (sendNewPwdResponse == null) {
                            handleSendNewPwdFailed(responseInfo.statusCode, EbnewApplication.getInstance().getString(R.string.service_error));
                        } else if (sendNewPwdResponse.getCode() == ForgetNetInterface.SUCCESS) {
                            handleSendNewPwdSuccess(sendNewPwdResponse);
                        } else {
                            handleSendNewPwdFailed(sendNewPwdResponse.getCode(), sendNewPwdResponse.getDesc());
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        String result = HttpTools.HTTPError(error.getExceptionCode());
                        if (!TextUtils.isEmpty(result)) {
                            msg = result;
                        }
                        handleSendNewPwdFailed(error.getExceptionCode(), msg);
                    }
                });
    }

    /**
     * Both outcomes stop the progress dialog before reporting to the view.
     */
    private void handleSendNewPwdSuccess(SendNewPwdResponse sendNewPwdResponse) {
        L.e("SendNewPwdResponse", sendNewPwdResponse.toString());
        resetPwdUI.stopProgressDialog();
        resetPwdUI.onSendNewPwdSuccess();
    }

    private void handleSendNewPwdFailed(int code, String desc) {
        resetPwdUI.stopProgressDialog();
        resetPwdUI.showShortToast(desc);
    }

    /**
     * Each call lowers the count by one and returns true, until a call finds 0; that call resets
     * the count to 60 and returns false. Example: from 1, one call gives 0 and true, and the next
     * gives 60 and false.
     */
    public boolean couldCountDown() {
        if (countDownSeconds == 0) {
            countDownSeconds = 60;
            return false;
        }
        countDownSeconds--;
        return true;
    }

    public int getCountDownSeconds() {
        return countDownSeconds;
    }
}
