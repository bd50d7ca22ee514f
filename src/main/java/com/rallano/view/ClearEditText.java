package com.rallano.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.rallano.R;

/**
 * 带清除按钮的EditText
 *
 * 输入框有文字时右侧显示一个删除按钮，点击后清空输入内容，并回调 onClickIcon
 * 输入框还提供了一个文本变化的回调接口
 *
 * 带校验提示的版本见 ClearEditTextWithValidation
 */
public class ClearEditText extends EditText {

    /**
     * Index 2 of getCompoundDrawables is the right-hand drawable, which serves as the clear
     * button.
     */
    private Drawable mClearDrawable;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // A right drawable set in XML takes priority over the default cancel icon.
        mClearDrawable = getCompoundDrawables()[2];
        if (mClearDrawable == null) {
            mClearDrawable = getResources().getDrawable(R.drawable.edit_text_right_cancel);
        }
        mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(),
                mClearDrawable.getIntrinsicHeight());
        // 文字可能已由 XML 设置
        setClearIconVisible(length() > 0);
        // 用单独的 TextWatcher：若本类实现 TextWatcher，它的 onTextChanged 会同时覆盖
        // TextView.onTextChanged，每次改动回调两遍
        addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (textWatcherCallBack != null) {
                    textWatcherCallBack.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (textWatcherCallBack != null) {
                    textWatcherCallBack.beforeTextChanged(s, start, count, after);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                setClearIconVisible(s.length() > 0);
                if (textWatcherCallBack != null) {
                    textWatcherCallBack.afterTextChanged(s);
                }
            }
        });
    }

    /**
     * 点击右侧清除按钮时清空输入内容，再回调 onClickIcon
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (getCompoundDrawables()[2] != null) {
                // Only a tap inside the right drawable's strip counts as a click on the icon.
                if ((event.getX() > getWidth() - getTotalPaddingRight())
                        && event.getX() < (getWidth() - getPaddingRight())) {
                    this.setText("");
                    if (textWatcherCallBack != null) {
                        textWatcherCallBack.onClickIcon();
                    }
                }
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * 根据EditText中是否有文字来设置右侧清除按钮是否显示
     * @param visible 是否显示清除按钮
     */
    protected void setClearIconVisible(boolean visible) {
        Drawable right = visible ? mClearDrawable : null;
        if ((getCompoundDrawables()[2] == null && right != null)
                || (getCompoundDrawables()[2] != null && right == null)) {
            setCompoundDrawables(getCompoundDrawables()[0],
                    getCompoundDrawables()[1], right,
                    getCompoundDrawables()[3]);
        }
    }

    //自定义的edittext接口
    private TextWatcherCallBack textWatcherCallBack;

    public void setTextWatcherCallBack(TextWatcherCallBack callBack) {
        textWatcherCallBack = callBack;
    }

    public interface TextWatcherCallBack {

        void onTextChanged(CharSequence s, int start, int before, int count);

        void beforeTextChanged(CharSequence s, int start, int count, int after);

        void afterTextChanged(Editable s);

        // 点击了右侧的清除按钮
        void onClickIcon();
    }
}
