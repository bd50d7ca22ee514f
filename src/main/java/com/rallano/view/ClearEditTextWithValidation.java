/*
 * An EditText that shows a clear icon as its right compound drawable while it holds text, moves
 * its hint into the view tag while focused, and validates every edit through an IDataValidate
 * callback. afterTextChanged drives the flow in three steps. It toggles the clear icon, then runs
 * dataValidation, which stores the callback's result in mValidationInfo and renders it through
 * showValidationInfo into an optional TextView and ImageView. Last, it forwards to an optional
 * TextWatcherCallBack. A preset mPreValidationInfo takes over the message and color when the new
 * result isMoreUrgent than it. A static shake animation is offered as well.
 */
package com.rallano.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallano.R;
import com.rallano.util.DataValidation;

/**
 * 带清除按钮和信息提示的EditText
 *
 * 输入框的右侧有一个删除按钮，点击后清空输入数据
 * 当输入框获得焦点时，将提示内容保存到Tag属性中，并清空提示内容
 *                当输入框失去焦点时，将Tag属性放到Hint中
 * 输入框的下方可以绑定一个TextView和一个ImageView，TextView显示校验信息并按类型设置文本颜色，
 * ImageView按类型显示图标，与TextView内容配合使用
 *
 * 自定义的输入框，要为输入框绑定一个IDataValidate的校验回调，在每次文本发生变化时，都
 * 会调dataValidation方法，将校验结果显示在TextView和ImageView上
 *
 * 输入框还提供了一个文本变化的回调接口，以及一个简单的抖动效果
 *
 */
public class ClearEditTextWithValidation extends EditText implements TextWatcher{

    /**
     * The right-hand clear icon: the layout's right drawable if one is set, otherwise a default,
     * attached or detached by setClearIconVisible.
     */
    private Drawable mClearDrawable;

    // 校验信息对象
    DataValidation.ValidationInfo mValidationInfo;

    // 数据校验回调对象
    IDataValidate mDataValidateCallback;

    // 提示TextView，主要显示数据校验的提示信息
    TextView mTvInfo;

    // 提示ImageView，显示数据校验结果的图标
    ImageView mIvIndicator;

    // 正确、提示、警告与错误时指示器的图标
    private Drawable mCorrectDrawble;
    private Drawable mHintDrawble;
    private Drawable mWarningDrawble;
    private Drawable mErrorDrawble;

    /**
     * Optional result supplied from outside; showValidationInfo decides when it replaces the
     * current one.
     */
    private DataValidation.ValidationInfo mPreValidationInfo;

    public void setPreValidationInfo(DataValidation.ValidationInfo preValidationInfo) {
        this.mPreValidationInfo = preValidationInfo;
    }

    public ClearEditTextWithValidation(Context context) {
        this(context, null);
    }

    public ClearEditTextWithValidation(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditTextWithValidation(Context context, AttributeSet attrs,
                                       int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Built before any focus or typing, so mValidationInfo is non-null in onFocusChanged; it
        // reads the layout hint, so the view needs a hint at construction because
        // getHint().toString() is called.
        getValidationInfo();

        mClearDrawable = getCompoundDrawables()[2];
        if (mClearDrawable == null) {
            mClearDrawable = getResources().getDrawable(R.drawable.edit_text_right_cancel);
        }

        mCorrectDrawble =  getResources().getDrawable(R.drawable.input_validation_right);
        mHintDrawble = null;
        mWarningDrawble = getResources().getDrawable(R.drawable.input_validation_warning);
        mErrorDrawble = getResources().getDrawable(R.drawable.input_validation_warning);

        // Bounds are required because setCompoundDrawables, used by setClearIconVisible, draws
        // with the drawable's own bounds rather than its intrinsic size.
        mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(),
                mClearDrawable.getIntrinsicHeight());
        // Starts hidden; afterTextChanged shows it once text is typed.
        setClearIconVisible(false);
        addTextChangedListener(this);
    }

    /**
     * 点击右侧清除按钮时清空输入内容
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (getCompoundDrawables()[2] != null) {
                // The icon occupies the strip between the width minus the total right padding and
                // the width minus the plain right padding; for example, width 300, padding 10 and
                // total padding 50 accept x strictly between 250 and 290.
                if ((event.getX() > getWidth() - getTotalPaddingRight())
                        && event.getX() < (getWidth() - getPaddingRight())) {
                    // Clearing goes through setText, so afterTextChanged also hides the icon and
                    // validates the empty text.
                    this.setText("");
                }
            }
        }
        // The event still reaches EditText, so cursor and focus handling run as usual.
        return super.onTouchEvent(event);
    }

    /**
     * 根据EditText中是否有文字来设置右侧清除按钮是否显示
     * @param visible 是否显示清除按钮
     */
    protected void setClearIconVisible(boolean visible) {
        Drawable right = visible ? mClearDrawable : null;
        // Drawables are replaced only on a switch between shown and hidden, so keystrokes that
        // keep the same state leave them untouched; the other three sides are kept.
        if ((getCompoundDrawables()[2] == null && right != null)
                || (getCompoundDrawables()[2] != null && right == null)) {
            setCompoundDrawables(getCompoundDrawables()[0],
                    getCompoundDrawables()[1], right,
                    getCompoundDrawables()[3]);
        }
    }


    @Override
    public void onTextChanged(CharSequence s, int start, int count, int after) {
        if (textWatcherCallBack != null) {
            textWatcherCallBack.onTextChanged(s, start, count, after);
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
        // Validation runs before the external callback, so the callback already sees the updated
        // getValidationInfo result.
        setClearIconVisible(s.length() > 0);
        dataValidation(s);
        if (textWatcherCallBack != null) {
            textWatcherCallBack.afterTextChanged(s);
        }
    }

    public void setShakeAnimation(){
        this.setAnimation(shakeAnimation(5));
    }


    /**
     * Moves along x by up to 10 px to each side; CycleInterpolator repeats the swing CycleTimes
     * times over 1000 ms, so 5 gives five swings of 200 ms each.
     */
    public static Animation shakeAnimation(int CycleTimes){
        Animation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
        translateAnimation.setInterpolator(new CycleInterpolator(CycleTimes));
        translateAnimation.setDuration(1000);
        return translateAnimation;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction,
                                  Rect previouslyFocusedRect) {
        if (focused){
            // The hint is parked in the tag while focused and restored from it on blur, so a blur
            // relies on an earlier focus having set the tag.
            String hint = getHint().toString();
            setTag(hint);
            setHint("");
        }
        else{
            String hint = getTag().toString();
            setHint(hint);
        }
        // On focus the last result is shown again, except CORRECT.
        if (focused && mValidationInfo.mInfoType != DataValidation.ValidationInfo.CORRECT) {
            showValidationInfo(mValidationInfo);
        }
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }

    /**
     * Returns the result for the current text; returning null leaves the previous result shown.
     */
    public interface IDataValidate {
        DataValidation.ValidationInfo validate(String data);
    }

    public void setInfoView(TextView tvInfo) {
        mTvInfo = tvInfo;
    }

    public void setIndicatorView(ImageView ivIndicator) {
        mIvIndicator = ivIndicator;
    }

    public void setDataValidationCallback(IDataValidate dataValidateCallback) {
        this.mDataValidateCallback = dataValidateCallback;
    }

    /**
     * Lazily creates a HINT result that carries the hint text, used until the first validation
     * replaces it.
     */
    public DataValidation.ValidationInfo getValidationInfo() {
        if (mValidationInfo == null) {
            mValidationInfo = new DataValidation.ValidationInfo();
            mValidationInfo.mInfoType = DataValidation.ValidationInfo.HINT;
            mValidationInfo.mInfoMessage = getHint().toString();
        }
        return mValidationInfo;
    }


    /**
     * Called from afterTextChanged with the whole text; without a callback nothing is validated or
     * shown.
     */
    public void dataValidation(Editable s) {
        if (mDataValidateCallback != null) {
            DataValidation.ValidationInfo info = mDataValidateCallback.validate(s.toString());
            if (info != null) {
                mValidationInfo = info;
                showValidationInfo(info);
            }
        }
    }

    private void handleHint() {
        String hint = getHint().toString();
        setTag(hint);
        setHint("");
    }

    /**
     * 将提示信息显示到输入框下方的信息框中
     */
    private void showValidationInfo(DataValidation.ValidationInfo info) {
        DataValidation.ValidationInfo infoNeedShown = info;
        // The message text and color come from the preset result whenever the new result
        // isMoreUrgent than it.
        if (mPreValidationInfo != null && info.isMoreUrgent(mPreValidationInfo)) {
            infoNeedShown = mPreValidationInfo;
        }
        Drawable background = null;
        float defaultTextSize = getResources().getDimension(R.dimen.register_login_et_text_size);
        int textColor = getResources().getColor(R.color.input_hint_correct);
        // Any other type keeps the correct color and shows no icon.
        switch (infoNeedShown.mInfoType) {
            case DataValidation.ValidationInfo.CORRECT:
                defaultTextSize = getResources().getDimension(R.dimen.register_login_et_text_size);
                textColor = getResources().getColor(R.color.input_hint_correct);
                break;
            case DataValidation.ValidationInfo.HINT:
                defaultTextSize = getResources().getDimension(R.dimen.register_login_et_text_size);
                textColor = getResources().getColor(R.color.input_hint_hint);
                break;
            case DataValidation.ValidationInfo.WARNING:
                defaultTextSize = getResources().getDimension(R.dimen.register_login_et_text_size);
                textColor = getResources().getColor(R.color.input_hint_warning);
                break;
            case DataValidation.ValidationInfo.ERROR:
                defaultTextSize = getResources().getDimension(R.dimen.register_login_et_text_size);
                textColor = getResources().getColor(R.color.input_hint_error);
                break;
        }

        // The icon, unlike the text, is always chosen from mValidationInfo, which is the
        // callback's newest result or, when called from onFocusChanged, the stored one.
        switch (mValidationInfo.mInfoType) {
            case DataValidation.ValidationInfo.CORRECT:
                background = mCorrectDrawble;
                break;
            case DataValidation.ValidationInfo.HINT:
                background = mHintDrawble;
                break;
            case DataValidation.ValidationInfo.WARNING:
                background = mWarningDrawble;
                break;
            case DataValidation.ValidationInfo.ERROR:
                background = mErrorDrawble;
                break;
        }

        // 如果该提示信息将要显示文本框
        if (mTvInfo != null) {
            // 显示警告提示文本框
            if (!TextUtils.isEmpty(infoNeedShown.mInfoMessage)) {
                mTvInfo.setVisibility(View.VISIBLE);
                mTvInfo.setTextColor(textColor);
                mTvInfo.setText(infoNeedShown.mInfoMessage);
            }
            // 隐藏提示文本框
            else {
                // INVISIBLE keeps the row's space, so surrounding views do not shift when messages
                // come and go.
                mTvInfo.setVisibility(View.INVISIBLE);
            }
        }
        if (mIvIndicator != null) {
            if (background != null) {
                mIvIndicator.setVisibility(View.VISIBLE);
                mIvIndicator.setBackgroundDrawable(background);
            } else {
                // HINT maps to a null drawable, so the indicator is hidden for hints.
                mIvIndicator.setVisibility(View.INVISIBLE);
            }
        }
    }

    //自定义的edittext接口
    private TextWatcherCallBack textWatcherCallBack;

    /**
     * Holds one external watcher at most; a new call replaces the previous one, and null turns
     * forwarding off.
     */
    public void setTextWatcherCallBack(TextWatcherCallBack callBack){
        textWatcherCallBack = callBack;
    }

    /**
     * Mirrors TextWatcher; afterTextChanged reaches it only after this view's own icon update and
     * validation.
     */
    public interface TextWatcherCallBack {

        void onTextChanged(CharSequence s, int start, int count, int after);

        void beforeTextChanged(CharSequence s, int start, int count, int after);

        void afterTextChanged(Editable s);

    }
}
