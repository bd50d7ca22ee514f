package com.rallano.customcontrols;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 滑动开关
 *
 * 点一下或把圆钮拖过一半就切换开/关，从关切到开时回调 OnChangedStateListener.success()。
 * 聊天界面从网页打开时显示它，滑开就关掉聊天和名片界面，回到网页。
 */
public class SlipButton extends View {

    private static final int TRACK_OFF_COLOR = 0xFFDDDDDD;
    private static final int TRACK_ON_COLOR = 0xFF12B6EB;
    private static final int KNOB_COLOR = 0xFFFFFFFF;

    // 默认大小，单位 dp
    private static final int DEFAULT_WIDTH_DP = 50;
    private static final int DEFAULT_HEIGHT_DP = 30;

    private boolean isOn;

    private OnChangedStateListener mListener;

    private Paint mPaint;
    private RectF mTrackRect = new RectF();

    // 圆钮左边相对最左位置的偏移，0 为关，getKnobRange() 为开
    private float mKnobOffset;
    private float mDownX;
    private float mDownKnobOffset;
    private boolean isDragging;
    private int mTouchSlop;

    public SlipButton(Context context) {
        super(context);
        init(context);
    }

    public SlipButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SlipButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnChangedListener(OnChangedStateListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int width = resolveSize((int) (DEFAULT_WIDTH_DP * density + 0.5f), widthMeasureSpec);
        int height = resolveSize((int) (DEFAULT_HEIGHT_DP * density + 0.5f), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mKnobOffset = isOn ? getKnobRange() : 0;
    }

    private float getKnobDiameter() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    private float getKnobRange() {
        return Math.max(0, getWidth() - getPaddingLeft() - getPaddingRight() - getKnobDiameter());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float diameter = getKnobDiameter();
        if (diameter <= 0) {
            return;
        }
        mTrackRect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom());
        float radius = diameter / 2;
        float range = getKnobRange();
        // 圆钮过了一半就用“开”的颜色
        boolean nearOn = range > 0 ? mKnobOffset > range / 2 : isOn;
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(nearOn ? TRACK_ON_COLOR : TRACK_OFF_COLOR);
        canvas.drawRoundRect(mTrackRect, radius, radius, mPaint);

        // 圆钮比轨道小一圈
        float inset = diameter / 15;
        mPaint.setColor(KNOB_COLOR);
        canvas.drawCircle(getPaddingLeft() + mKnobOffset + radius, getPaddingTop() + radius,
                radius - inset, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                mDownX = event.getX();
                mDownKnobOffset = mKnobOffset;
                isDragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - mDownX;
                if (!isDragging && Math.abs(dx) > mTouchSlop) {
                    isDragging = true;
                }
                if (isDragging) {
                    mKnobOffset = Math.max(0, Math.min(getKnobRange(), mDownKnobOffset + dx));
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                boolean on;
                if (isDragging) {
                    // 拖过一半算切换
                    on = mKnobOffset > getKnobRange() / 2;
                } else {
                    // 点一下直接切换
                    on = !isOn;
                }
                setState(on);
                return true;
            case MotionEvent.ACTION_CANCEL:
                // 放回原位
                setState(isOn);
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void setState(boolean on) {
        boolean turnedOn = on && !isOn;
        isOn = on;
        mKnobOffset = on ? getKnobRange() : 0;
        invalidate();
        if (turnedOn && mListener != null) {
            mListener.success();
        }
    }

    public interface OnChangedStateListener {
        void success();
    }
}
