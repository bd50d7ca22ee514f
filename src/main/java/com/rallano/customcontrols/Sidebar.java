package com.rallano.customcontrols;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * 联系人列表右侧的字母索引条
 *
 * 画出列表适配器（SectionIndexer）的各个分组标题，手指按下或滑过某个标题时，
 * 列表跳到该分组的第一行。适配器的 getPositionForSection 依赖 getSections 先执行，
 * 所以每次取位置前都先调一次 getSections。
 */
public class Sidebar extends View {

    private ListView mListView;

    private Paint mPaint;

    // 每个字母最多占的高度
    private float mMaxItemHeight;

    private static final int TEXT_COLOR = 0xFF666666;
    // 按下时索引条的背景
    private static final int PRESSED_BG_COLOR = 0x33000000;

    private DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // 好友列表变了，分组也可能变了
            invalidate();
        }

        @Override
        public void onInvalidated() {
            invalidate();
        }
    };

    public Sidebar(Context context) {
        super(context);
        init();
    }

    public Sidebar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Sidebar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(TEXT_COLOR);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
        mMaxItemHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                getResources().getDisplayMetrics());
    }

    /**
     * 绑定要跳转的列表，列表的适配器要先设置好
     */
    public void setListView(ListView listView) {
        mListView = listView;
        ListAdapter adapter = listView.getAdapter();
        if (adapter != null) {
            adapter.registerDataSetObserver(mDataSetObserver);
        }
        invalidate();
    }

    /**
     * 列表加了头尾时 getAdapter 返回的是包装，要取出里面的适配器
     */
    private SectionIndexer getSectionIndexer() {
        if (mListView == null) {
            return null;
        }
        ListAdapter adapter = mListView.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        if (adapter instanceof SectionIndexer) {
            return (SectionIndexer) adapter;
        }
        return null;
    }

    private Object[] getSections(SectionIndexer indexer) {
        Object[] sections = indexer == null ? null : indexer.getSections();
        return sections == null ? new Object[0] : sections;
    }

    private float getItemHeight(int count) {
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        return Math.min(mMaxItemHeight, (float) height / count);
    }

    // 字母少时整体竖直居中
    private float getFirstItemTop(int count) {
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        return getPaddingTop() + (height - getItemHeight(count) * count) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Object[] sections = getSections(getSectionIndexer());
        int count = sections.length;
        if (count == 0) {
            return;
        }
        float itemHeight = getItemHeight(count);
        float top = getFirstItemTop(count);
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        // 文字基线，使字母在自己那一格里竖直居中
        float baselineOffset = itemHeight / 2 - (fm.ascent + fm.descent) / 2;
        for (int i = 0; i < count; i++) {
            canvas.drawText(String.valueOf(sections[i]), x, top + itemHeight * i + baselineOffset, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                setBackgroundColor(PRESSED_BG_COLOR);
                moveListToSection(event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setBackgroundColor(0);
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 按 y 坐标算出是第几个分组，列表跳到该分组
     */
    private void moveListToSection(float y) {
        SectionIndexer indexer = getSectionIndexer();
        // getSections 会重建适配器里的分组位置，必须在 getPositionForSection 之前
        Object[] sections = getSections(indexer);
        int count = sections.length;
        if (count == 0) {
            return;
        }
        int section = (int) ((y - getFirstItemTop(count)) / getItemHeight(count));
        if (section < 0) {
            section = 0;
        } else if (section >= count) {
            section = count - 1;
        }
        mListView.setSelection(indexer.getPositionForSection(section));
    }
}
