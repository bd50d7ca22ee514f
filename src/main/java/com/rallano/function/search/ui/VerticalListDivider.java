package com.rallano.function.search.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 竖直列表的分隔线：相邻两行之间一条 1dp 的横线，最后一行下面不画
 */
public class VerticalListDivider extends RecyclerView.ItemDecoration {

    private static final int DEFAULT_COLOR = 0xFFE5E5E5;

    /**
     * 线的颜色资源，0 表示用默认颜色
     */
    private int colorResId;
    private int lineHeight;
    private Paint paint = new Paint();

    /**
     * @param density 屏幕密度，用来把 1dp 换成像素
     */
    public VerticalListDivider(float density) {
        this(density, 0);
    }

    public VerticalListDivider(float density, int colorResId) {
        this.colorResId = colorResId;
        this.lineHeight = Math.max(1, (int) (density + 0.5f));
    }

    private boolean isLastItem(View view, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(view);
        return position == RecyclerView.NO_POSITION
                || position == parent.getAdapter().getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (isLastItem(view, parent)) {
            outRect.set(0, 0, 0, 0);
        } else {
            outRect.set(0, 0, 0, lineHeight);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // 颜色资源要用 Context 取，所以在这里取
        paint.setColor(colorResId == 0 ? DEFAULT_COLOR
                : parent.getContext().getResources().getColor(colorResId));
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (isLastItem(child, parent)) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            c.drawRect(left, top, right, top + lineHeight, paint);
        }
    }
}
