package com.rallano.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallano.R;

public class TitleView extends FrameLayout implements View.OnClickListener {

    private Button mLeftBtn, mRightBtn;
    private TextView mTitle;
    private OnLeftButtonClickListener mOnLeftButtonClickListener;
    private OnRightButtonClickListener mOnRightButtonClickListener;

    int viewBackground;
    int viewTextColor;
    float viewTextSize;
    String centerText;
    int leftBackground;
    int rightBackground;

    LinearLayout mViewContainer;

    public TitleView(Context context) {
        this(context,null);
    }

    public TitleView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public TitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Defaults are set first, then overridden by XML attributes. Only after that are the view
        // inflated and the values applied, because initView reads these fields.
        initAttrs();
        readAttrs(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.item_title_view, this, true);
        initView();
    }

    private void initAttrs() {
        viewBackground = getResources().getColor(R.color.title_bar_layout_background_color);
        viewTextColor = R.color.title_bar_title_text_color;
        viewTextSize = 2.131362E09F;
        centerText = "";
        leftBackground = R.drawable.title_bar_left_back;
        rightBackground = 0;
    }

    private void initView() {
        mViewContainer = (LinearLayout) findViewById(R.id.title_view);
        mLeftBtn = (Button) findViewById(R.id.left_btn);
        mRightBtn = (Button) findViewById(R.id.right_btn);
        mTitle = (TextView) findViewById(R.id.title_text);

        mViewContainer.setBackgroundColor(viewBackground);
        // A resource id of 0 hides the button. INVISIBLE still keeps its space in the layout.
        if (leftBackground == 0) {
            mLeftBtn.setVisibility(View.INVISIBLE);
        } else {
            mLeftBtn.setBackgroundResource(leftBackground);
            mLeftBtn.setVisibility(View.VISIBLE);
            // Clicks reach onClick only when a background was set here. The setLeftButton
            // methods store a listener but never register one.
            mLeftBtn.setOnClickListener(this);
        }
        if (rightBackground == 0) {
            mRightBtn.setVisibility(View.INVISIBLE);
        } else {
            mRightBtn.setBackgroundResource(rightBackground);
            mRightBtn.setVisibility(VISIBLE);
            mRightBtn.setOnClickListener(this);
        }
        // A null or empty centre text hides the title.
        if(TextUtils.isEmpty(centerText)){
            mTitle.setVisibility(View.INVISIBLE);
        }else{
            mTitle.setText(centerText);
            mTitle.setVisibility(VISIBLE);
        }
    }

    private void readAttrs(Context context, AttributeSet attrs) {
        TypedArray types = context.obtainStyledAttributes(attrs,R.styleable.TitleView);
        int itemCount = types.getIndexCount();
        for (int i = 0; i < itemCount; i++) {
            int curIndex = types.getIndex(i);
            // attribute indices within R.styleable.TitleView
            switch (curIndex) {
                case 0:
                    viewBackground = types.getColor(curIndex, R.color.title_bar_layout_background_color);
                    break;
                case 3:
                    centerText = types.getString(curIndex);
                    break;
                case 6:
                    leftBackground = types.getResourceId(curIndex, R.drawable.title_bar_left_back);
                    break;
                case 7:
                    rightBackground = types.getResourceId(curIndex, 0);
                    break;
                default:
                    break;
            }
        }
        // TypedArray must be recycled after reading and not used afterwards.
        types.recycle();
    }

    public void setLeftButton(String text, OnLeftButtonClickListener listener) {
        mLeftBtn.setText(text);
        mLeftBtn.setVisibility(View.VISIBLE);
        mOnLeftButtonClickListener = listener;
    }

    public void setLeftButton(int stringID, OnLeftButtonClickListener listener) {
        mLeftBtn.setText(stringID);
        mLeftBtn.setVisibility(View.VISIBLE);
        mOnLeftButtonClickListener = listener;
    }

    public void setLeftButton(OnLeftButtonClickListener listener) {
        mLeftBtn.setVisibility(View.VISIBLE);
        mOnLeftButtonClickListener = listener;
    }

    /**
     * Clearing the listener brings back the default of finishing the Activity if the button is
     * clicked again.
     */
    public void removeLeftButton() {
        mLeftBtn.setText("");
        mLeftBtn.setVisibility(View.INVISIBLE);
        mOnLeftButtonClickListener = null;
    }

    /**
     * Hiding keeps the text and listener, and showLeftButton brings them back unchanged.
     */
    public void hiddenLeftButton() {
        mLeftBtn.setVisibility(View.INVISIBLE);
    }

    public void showLeftButton() {
        mLeftBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Only the listener is set. The button's text and background are not changed.
     */
    public void setRightButton(OnRightButtonClickListener listener) {
        mRightBtn.setVisibility(View.VISIBLE);
        mOnRightButtonClickListener = listener;
        mRightBtn.setOnClickListener(this);
    }

    public void removeRightButton() {
        mRightBtn.setText("");
        mRightBtn.setVisibility(View.INVISIBLE);
        mOnRightButtonClickListener = null;
    }

    public void hiddenRightButton() {
        mRightBtn.setVisibility(View.INVISIBLE);
    }

    public void showRightButton() {
        mRightBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Setting a title makes it visible even when XML gave no centre text.
     */
    public void setTitle(String text) {
        mTitle.setVisibility(View.VISIBLE);
        mTitle.setText(text);
    }

    public void setTitle(int stringID) {
        mTitle.setVisibility(View.VISIBLE);
        mTitle.setText(stringID);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_btn:
                if(mOnLeftButtonClickListener != null) {
                    mOnLeftButtonClickListener.onClick(view);
                }else{
                    // With no listener, the left button finishes the hosting Activity. A
                    // non-Activity context makes it do nothing.
                    if(getContext() instanceof Activity){
                        ((Activity)getContext()).finish();
                    }
                }

                break;
            case R.id.right_btn:
                // With no listener, the right button does nothing.
                if(mOnRightButtonClickListener != null) mOnRightButtonClickListener.onClick(view);
                break;
            default:
                break;
        }
    }

    public interface OnLeftButtonClickListener {
        public void onClick(View v);
    }

    public interface OnRightButtonClickListener {
        public void onClick(View v);
    }
}
