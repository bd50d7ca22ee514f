/*
 * First recovery step: the user enters an account identifier, and the button is enabled only while
 * the field holds text. A click passes the text to the presenter's verifyIdentity. The presenter
 * reports back through verifySuccess, which hands the user id and mobile to the host activity to
 * move on, or verifyFailed, which shows a dialog or a toast. setPresenter must have been called
 * before the first click.
 */
package com.rallano.function.forgetpwd;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.rallano.R;
import com.rallano.base.AbsBaseFragment;
import com.rallano.function.forgetpwd.data.ForgetNetInterface;
import com.rallano.otherutils.DialogUtils;
import com.rallano.otherutils.ProgressDlgUtil;
import com.rallano.otherutils.T;
import com.rallano.presenter.ForgetPwdPresenter;
import com.rallano.presenter.contract.IForgetPwdContract;
import com.rallano.view.ClearEditText;

public class VerifyIdentityFragment extends AbsBaseFragment implements IForgetPwdContract.ICheckIdentityView {

    private Button verify_identity_btn;
    private ClearEditText verify_identity_et;

    private ForgetPwdPresenter presenter;

    @Override
    protected int getContentViewID() {
        return R.layout.fragment_forgetpwd_check_identity;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        verify_identity_et = (ClearEditText) view.findViewById(R.id.verify_identity_et);
        verify_identity_btn = (Button) view.findViewById(R.id.verify_identity_btn);

        verify_identity_et.setSingleLine();
        // The button stays disabled until textWatcherCallBack sees non-empty text.
        verify_identity_btn.setEnabled(false);
        verify_identity_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = verify_identity_et.getText().toString();

                // 输入不为空时请求校验身份
                if (checkContent(s)) {
                    presenter.verifyIdentity(s);
                }
            }
        });

        verify_identity_et.setTextWatcherCallBack(textWatcherCallBack);
    }

    ClearEditText.TextWatcherCallBack textWatcherCallBack = new ClearEditText.TextWatcherCallBack() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String inputString = s.toString();

            if (!TextUtils.isEmpty(inputString)) {
                verify_identity_btn.setEnabled(true);
            } else {
                verify_identity_btn.setEnabled(false);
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
    public void verifySuccess(String userId, String mobile) {
        // The flow advances only when both values are non-empty and the host is ForgetPwdActivity;
        // otherwise the result is dropped without feedback.
        if (!TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(userId) && getActivity() instanceof ForgetPwdActivity) {
            ForgetPwdActivity activity = (ForgetPwdActivity) getActivity();
            activity.verifySuccessAndNext(userId, mobile);
        }
    }

    @Override
    public void verifyFailed(int errCode, String msg) {
        // 错误码719时弹窗提示，其余错误用Toast提示
        if (errCode == ForgetNetInterface.NO_USEFUL_PHONE_NUM) {
            // The dialog has a single button that only dismisses it, and the two trailing nulls
            // leave out a second button.
            DialogUtils.getInstance().commonDialog(getActivity(), "无法找回", msg, "确定",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }, null, null);
        } else {
            showShortToast(msg);
        }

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

    /**
     * Returns false and shows a toast for null or empty input, and returns true otherwise.
     */
    private boolean checkContent(String string) {

        if (TextUtils.isEmpty(string)) {
            T.showShort(getActivity(), "未找到您的账户，请重新尝试");
            return false;
        }

        return true;
    }
}
