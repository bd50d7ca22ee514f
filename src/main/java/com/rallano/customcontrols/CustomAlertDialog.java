package com.rallano.customcontrols;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.rallano.R;

/**
 * 自定义确认对话框（删除好友前的确认）
 *
 * 确定、取消两个按钮的点击都交给 LeaveMyDialogListener，由调用者按 id
 * （custom_dialog_rr_positive / custom_dialog_rr_negative）区分并自己关闭对话框。
 */
public class CustomAlertDialog extends Dialog implements View.OnClickListener {

    private LeaveMyDialogListener listener;

    public CustomAlertDialog(Context context, int themeResId, LeaveMyDialogListener listener) {
        super(context, themeResId);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_custom_alert);
        findViewById(R.id.custom_dialog_rr_positive).setOnClickListener(this);
        findViewById(R.id.custom_dialog_rr_negative).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onClick(v);
        }
    }

    public interface LeaveMyDialogListener {
        void onClick(View v);
    }
}
