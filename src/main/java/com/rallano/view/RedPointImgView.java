package com.rallano.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RedPointImgView extends ImageView{

    private Paint mRedPointPaint;
    private Paint mTextPaint;

    private double sqrt2;
    private int tipsCount = -1;
    private boolean isShowText;

    public RedPointImgView(Context context) {
        super(context);
        initView();
    }

    public RedPointImgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public RedPointImgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RedPointImgView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        sqrt2 = Math.sqrt(2);

        mRedPointPaint = new Paint();
        mRedPointPaint.setColor(0xffff0000);
        mRedPointPaint.setStrokeWidth(10);
        mRedPointPaint.setStyle(Paint.Style.FILL);
        mRedPointPaint.setAntiAlias(true);
        // SRC replaces the image pixels under the circle instead of blending with them.
        mRedPointPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));

        mTextPaint = new Paint();
        mTextPaint.setColor(0xffffffff);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextSize(8 * getResources().getDisplayMetrics().density);
        mTextPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (getDrawable() == null) {
            return;
        }
        int w = getDrawable().getIntrinsicWidth();

        // A negative count draws nothing, and the default of -1 hides the badge until setTipsCount
        // is called.
        if(tipsCount >= 0){
            String tips = null;
            // Text shows only when enabled and the count is above zero, capped as "99+". Otherwise
            // a plain 10px dot is drawn.
            if(isShowText && tipsCount > 0)
                tips = tipsCount > 99 ? "99+" : tipsCount + "";
            int paddingTop = getPaddingTop();
            int paddingLeft = getPaddingLeft();
            // The badge size is the width of three spaces in the 8dp text paint, so it scales with
            // screen density.
            int radius = (int) mTextPaint.measureText("   ");
            if(!TextUtils.isEmpty(tips)){
                // The circle's x comes from the drawable's intrinsic width, not the view width, so
                // it sits at the image's top-right corner.
                float circleX = w + paddingLeft - radius / 2;
                float circleY = paddingTop + radius / 2;
                // Integer halving comes first. For radius 20: 20*0.415 + 10*1.414 ≈ 22.4px.
                float circleRadius = (float) (radius * 0.415 + radius / 2 * sqrt2);
                canvas.drawCircle(circleX, circleY, circleRadius, mRedPointPaint);
                Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();

                float top = fontMetrics.top;//基线到字体上边框的距离
                float ascent = fontMetrics.ascent;//基线到字体上边框的推荐距离
                float bottom = fontMetrics.bottom;//基线到字体下边框的距离

                int tipsWidth = (int) mTextPaint.measureText(tips);
                float startX = circleX - tipsWidth / 2;
                // This centres the text box (bottom - top) in a band of height radius below
                // paddingTop. Subtracting the negative ascent moves the start point down to the
                // baseline.
                float startY = paddingTop + ((radius - (bottom - top)) / 2 - ascent);
                canvas.drawText(tips, startX, startY, mTextPaint);
            }else{
                float circleX = w + paddingLeft - radius / 2;
                float circleY = paddingTop + radius / 2;
                float circleRadius = 10;
                canvas.drawCircle(circleX, circleY, circleRadius, mRedPointPaint);
            }
        }
    }

    /**
     * This does not invalidate, so the change shows on the next redraw.
     */
    public void setShowText(boolean showText) {
        isShowText = showText;
    }

    public void setTipsCount(int tipsCount) {
        this.tipsCount = tipsCount;
        invalidate();
    }
}
