/*
 * Second recovery step: it shows the masked mobile number, requests a code as soon as the host
 * activity is created, and runs a resend countdown. It checks the new password entered twice
 * before passing it with the code to the presenter. The presenter answers through the
 * IResetPwdView callbacks: onGetVCodeStart and onGetVCodeFailed drive the countdown, and
 * onSendNewPwdSuccess leads back to login. setPresenter must have been called before
 * onActivityCreated, which uses the presenter.
 */
package com.rallano.function.forgetpwd;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.rallano.R;
import com.rallano.base.AbsBaseFragment;
import com.rallano.function.forgetpwd.view.HidePhoneTextView;
import com.rallano.function.login.LoginActivity;
import com.rallano.otherutils.L;
import com.rallano.otherutils.ProgressDlgUtil;
import com.rallano.otherutils.T;
import com.rallano.presenter.ForgetPwdPresenter;
import com.rallano.presenter.contract.IForgetPwdContract;
import com.rallano.util.EbNewUtils;
import com.rallano.view.ClearEditText;

public class SendVCodeAndResetPwdFragment extends AbsBaseFragment implements IForgetPwdContract.IResetPwdView {

    private HidePhoneTextView hide_num_tv;
    private ClearEditText v_code_input;

    private TextView retry_get_tv;
    private TextView count_down_tv;

    private ClearEditText pwd_input;
    private ClearEditText pwd_re_input;
    private Button send_new_pwd_btn;

    private int COUNT_DOWN = 1;

    // 用户 jid 与手机号
    private String jid, mobile;

    private CountDownTimer countDownTimer;

    private ForgetPwdPresenter presenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ForgetPwdActivity.verifySuccessAndNext sets these arguments. Without them there is no
        // account to reset, so the host activity is finished.
        Bundle arguments = getArguments();
        if (arguments != null) {
            jid = arguments.getString("jid");
            mobile = arguments.getString("mobile");
        } else {
            getActivity().finish();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Cancelling stops further ticks from writing into views that belong to a destroyed view
        // hierarchy.
        if (countDownTimer != null) countDownTimer.cancel();
    }

    @Override
    protected int getContentViewID() {
        return R.layout.fragment_send_vcode_reset_pwd;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        hide_num_tv = (HidePhoneTextView) view.findViewById(R.id.hide_num_tv);
        v_code_input = (ClearEditText) view.findViewById(R.id.v_code_input);
        retry_get_tv = (TextView) view.findViewById(R.id.retry_get_tv);
        count_down_tv = (TextView) view.findViewById(R.id.count_down_tv);
        pwd_input = (ClearEditText) view.findViewById(R.id.pwd_input);
        pwd_re_input = (ClearEditText) view.findViewById(R.id.pwd_re_input);
        send_new_pwd_btn = (Button) view.findViewById(R.id.send_new_pwd_btn);

        hide_num_tv.setShowingPlace(1, 2);
        hide_num_tv.setHideText(mobile);

        v_code_input.requestFocus();

        String blueText = EbNewUtils.getHtmlText("#12B6EB", getResources().getString(R.string.retry_get_v_code));
        retry_get_tv.setText(Html.fromHtml(blueText));

        // The button starts disabled; textWatcherCallBack enables it only once all three inputs
        // are non-empty.
        send_new_pwd_btn.setEnabled(false);

        initListeners();
    }


    /**
     * 初始化监听事件
     */
    private void initListeners() {
        // 重新发送验证码
        retry_get_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resending relies on the jid and mobile already handed to the presenter in
                // onActivityCreated.
                presenter.getVCode();
            }
        });

        // 重设密码
        send_new_pwd_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pwd_string = pwd_input.getText().toString();
                String pwd_re_string = pwd_re_input.getText().toString();
                String vCode = v_code_input.getText().toString();

                // The checks run in a fixed order (empty, mismatch, length), and the first that
                // fails shows a toast and stops. For example, "12345" typed twice passes the first
                // two but fails the length check, since 5 < 6.
                if (TextUtils.isEmpty(pwd_string) || TextUtils.isEmpty(pwd_re_string)) {
                    T.showShort(getActivity(), "密码不能为空");
                    return;
                }

                if (!pwd_string.equals(pwd_re_string)) {
                    T.showShort(getActivity(), "两次输入的密码不一致");
                    return;
                }

                // 新密码不能少于6位
                if (pwd_string.length() < 6) {
                    T.showShort(getActivity(), getString(R.string.pwd_edit_hint));
                    return;
                }

                // 发送新密码
                if (!TextUtils.isEmpty(pwd_string) && !TextUtils.isEmpty(pwd_re_string)) {
                    showProgressDialog(getResources().getString(R.string.wait));

                    // vCode is non-empty here, because the button is enabled only while the code
                    // field and both password fields contain text.
                    presenter.sentNewPwd(pwd_string, vCode);
                }
            }
        });

        // 输入框文字变化监听
        v_code_input.setTextWatcherCallBack(textWatcherCallBack);
        pwd_input.setTextWatcherCallBack(textWatcherCallBack);
        pwd_re_input.setTextWatcherCallBack(textWatcherCallBack);
    }

    ClearEditText.TextWatcherCallBack textWatcherCallBack = new ClearEditText.TextWatcherCallBack() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The same callback is shared by all three inputs, so it re-reads every field instead
            // of using s, which holds only the edited one.
            String vCode = v_code_input.getText().toString();
            String pwd = pwd_input.getText().toString();
            String re_pwd = pwd_re_input.getText().toString();

            if (TextUtils.isEmpty(vCode) || TextUtils.isEmpty(pwd) || TextUtils.isEmpty(re_pwd)) {
                send_new_pwd_btn.setEnabled(false);
            } else {
                send_new_pwd_btn.setEnabled(true);
            }
        }

        @Override
        public void onClickIcon() {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // 设置公共参数
        presenter.setJidAndMobile(jid, mobile);

        // 首次打开页面就发送验证码
        presenter.getVCode();
    }

    @Override
    public void onGetVCodeStart(int countDownSeconds) {
        retry_get_tv.setVisibility(View.GONE);
        count_down_tv.setVisibility(View.VISIBLE);
        // The value from the presenter is shown at once; the timer's own ticks then overwrite it.
        count_down_tv.setText(String.format(getString(R.string.v_code_count_down), countDownSeconds));

        if (countDownTimer == null) {
            // The timer is created once and reused, and each start() runs it again from the full
            // 61 seconds. Whole seconds come from integer division, so 30500 ms left shows 30.
            countDownTimer = new CountDownTimer(61 * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    long countDownSeconds = millisUntilFinished / 1000;
                    count_down_tv.setText(String.format(getString(R.string.v_code_count_down), countDownSeconds));
                    L.e("handler count", String.valueOf(countDownSeconds));
                }

                @Override
                public void onFinish() {
                    // When the countdown ends, the resend link comes back and the countdown text
                    // is hidden.
                    retry_get_tv.setVisibility(View.VISIBLE);
                    count_down_tv.setVisibility(View.GONE);
                }
            };
        }

        countDownTimer.start();
    }

    @Override
    public void onGetVCodeFailed() {
        // A failed request shows the resend link again at once and cancels any countdown already
        // running.
        retry_get_tv.setVisibility(View.VISIBLE);
        count_down_tv.setVisibility(View.GONE);

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void onSendNewPwdSuccess() {
        // 重设密码成功跳转到登录页面
        T.showShort(getActivity(), R.string.set_new_pwd_success);
        // 确保只保留一个登录界面
        LoginActivity.clearActivityTaskAndOpenLoginActivity();
        
        // This screen is finished after the login screen is opened, so the recovery flow does not
        // stay on the back stack.
        getActivity().finish();
    }

    @Override
    public void showProgressDialog(String msg) {
        ProgressDlgUtil.showProgressDlg(msg, getActivity(), false, 0L);
    }

    @Override
    public void stopProgressDialog() {
        ProgressDlgUtil.stopProgressDlg();
    }

    @Override
    public void showShortToast(String msg) {
        T.showShort(getActivity(), msg);
    }

    @Override
    public void setPresenter(ForgetPwdPresenter presenter) {
        this.presenter = presenter;
    }
}
