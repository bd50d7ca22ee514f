package com.rallano.customcontrols;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;

/**
 * 可以加尾部 View 的 GridView（群设置：成员头像下面接着群名称、群昵称、免打扰等设置项）
 *
 * 尾部 View 占满一整行，跟着格子一起滚动。它自己处理里面的点击，不算格子的点击：
 * 尾部和补位的格子 isEnabled 为 false，id 为 -1。
 * addFooterView 要在 setAdapter 之前或之后调用都可以。
 *
 * 群设置界面还给整个 GridView 设了点击（编辑状态下点空白处退出编辑），AdapterView 本身
 * 不允许 setOnClickListener，所以这里接管：点在成员格子以外的地方时回调它。
 */
public class EbnewGridView extends GridView {

    // 每个尾部 View 外面包一层占满整行的容器
    private ArrayList<FullWidthContainer> mFooterContainers = new ArrayList<FullWidthContainer>();

    private ListAdapter mOriginalAdapter;

    // 点空白处的监听
    private OnClickListener mBlankClickListener;
    private float mDownX;
    private float mDownY;
    private boolean isBlankTap;

    public EbnewGridView(Context context) {
        super(context);
    }

    public EbnewGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EbnewGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addFooterView(View v) {
        FullWidthContainer container = new FullWidthContainer(getContext());
        container.addView(v, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mFooterContainers.add(container);
        if (mOriginalAdapter != null) {
            super.setAdapter(new FooterViewAdapter(mOriginalAdapter));
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mOriginalAdapter = adapter;
        if (adapter != null && mFooterContainers.size() > 0) {
            super.setAdapter(new FooterViewAdapter(adapter));
        } else {
            super.setAdapter(adapter);
        }
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // 不调 super：AdapterView 的 setOnClickListener 会抛异常
        mBlankClickListener = l;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mBlankClickListener != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mDownX = ev.getX();
                    mDownY = ev.getY();
                    isBlankTap = isBlank(ev.getX(), ev.getY());
                    break;
                case MotionEvent.ACTION_MOVE:
                    int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                    if (Math.abs(ev.getX() - mDownX) > slop || Math.abs(ev.getY() - mDownY) > slop) {
                        // 滑动不算点击
                        isBlankTap = false;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (isBlankTap && isBlank(ev.getX(), ev.getY())) {
                        mBlankClickListener.onClick(this);
                    }
                    isBlankTap = false;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    isBlankTap = false;
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    /**
     * 不在可点的格子上：格子外、补位的空格子、尾部里不处理点击的地方
     */
    private boolean isBlank(float x, float y) {
        int position = pointToPosition((int) x, (int) y);
        return position == INVALID_POSITION || getAdapter() == null || !getAdapter().isEnabled(position);
    }

    private int getColumnCount() {
        // 自动列数在第一次布局前还算不出来，先按 1 列
        int columns = getNumColumns();
        return columns > 0 ? columns : 1;
    }

    /**
     * 宽度不用格子的列宽，而是整个 GridView 的内容宽度
     */
    private class FullWidthContainer extends FrameLayout {

        FullWidthContainer(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = EbnewGridView.this.getMeasuredWidth()
                    - EbnewGridView.this.getPaddingLeft() - EbnewGridView.this.getPaddingRight();
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    /**
     * 补位的空格子
     *
     * GridView 下一行从本行最后一个格子的底部开始，所以空格子和它左边的格子一样高，
     * 否则下一行会压在本行上面。
     */
    private static class FillerView extends View {

        FillerView(Context context) {
            super(context);
            setVisibility(INVISIBLE);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int height = 0;
            ViewGroup parent = (ViewGroup) getParent();
            if (parent != null) {
                int index = parent.indexOfChild(this);
                if (index > 0) {
                    height = parent.getChildAt(index - 1).getMeasuredHeight();
                }
            }
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
        }
    }

    /**
     * 在原适配器后面补齐最后一行，再给每个尾部 View 加一整行：
     * 尾部容器在这一行的第一格，其余格子放空格子。
     */
    private class FooterViewAdapter implements WrapperListAdapter {

        private final ListAdapter mAdapter;

        FooterViewAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        // 原数据补满整行后的个数，例如 4 列 6 项得 8
        private int getPaddedCount() {
            int columns = getColumnCount();
            return (mAdapter.getCount() + columns - 1) / columns * columns;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }

        @Override
        public int getCount() {
            return getPaddedCount() + mFooterContainers.size() * getColumnCount();
        }

        @Override
        public Object getItem(int position) {
            return position < mAdapter.getCount() ? mAdapter.getItem(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position < mAdapter.getCount() ? mAdapter.getItemId(position) : -1;
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position < mAdapter.getCount()) {
                return mAdapter.getView(position, convertView, parent);
            }
            int paddedCount = getPaddedCount();
            if (position >= paddedCount) {
                int offset = position - paddedCount;
                if (offset % getColumnCount() == 0) {
                    return mFooterContainers.get(offset / getColumnCount());
                }
            }
            return new FillerView(parent.getContext());
        }

        @Override
        public int getItemViewType(int position) {
            // 尾部和空格子不进复用池
            return position < mAdapter.getCount() ? mAdapter.getItemViewType(position)
                    : AdapterView.ITEM_VIEW_TYPE_IGNORE;
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mAdapter.isEmpty() && mFooterContainers.isEmpty();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return position < mAdapter.getCount() && mAdapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }
    }
}
