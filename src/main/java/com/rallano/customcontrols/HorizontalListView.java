package com.rallano.customcontrols;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import com.rallano.bean.User;
import com.rallano.otherutils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 横向排列的列表（发起会话底部已选联系人的头像）
 *
 * 子 View 从左到右排开，手指左右拖动或快速滑动来滚动，点一下某项会交给 OnItemClickListener。
 * 每次选中新联系人时调用 setChildViewWidth，列表滚到最后，让新加的头像露出来。
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;

    // 当前滚动距离和最大滚动距离，单位 px
    private int mOffsetX;
    private int mMaxOffsetX;

    // 每项的宽度，单位 px，0 表示用子 View 自己的宽度
    private int mChildViewWidth;
    // 下次布局时滚到最后
    private boolean mScrollToEnd;

    private List<User> mCurrentCheckUsers;

    private GestureDetector mGestureDetector;
    private Scroller mScroller;

    // 上次布局时的子 View 和它们的类型，重新布局时当作 convertView 复用
    private List<View> mOldChildren = new ArrayList<View>();
    private List<Integer> mOldTypes = new ArrayList<Integer>();

    private DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            requestLayout();
        }
    };

    public HorizontalListView(Context context) {
        super(context);
        init(context);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mScroller = new Scroller(context);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                mScroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                scrollToOffset(mOffsetX + (int) distanceX);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                mScroller.fling(mOffsetX, 0, (int) -velocityX, 0, 0, mMaxOffsetX, 0, 0);
                invalidate();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // 子 View 的位置不含滚动距离，所以点击坐标要加上 mOffsetX
                int x = (int) e.getX() + mOffsetX;
                int y = (int) e.getY();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (x >= child.getLeft() && x < child.getRight()
                            && y >= child.getTop() && y < child.getBottom()) {
                        performItemClick(child, i, mAdapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
        }
        mOldChildren.clear();
        mOldTypes.clear();
        removeAllViewsInLayout();
        mOffsetX = 0;
        requestLayout();
    }

    /**
     * 已选联系人列表，和底部适配器用的是同一个对象
     */
    public void setCurrentCheckUsers(List<User> currentCheckUsers) {
        mCurrentCheckUsers = currentCheckUsers;
    }

    /**
     * 设置每项的宽度（dp），并在下次布局时滚到最后
     */
    public void setChildViewWidth(int dp) {
        mChildViewWidth = ScreenUtils.dip2px(getContext(), dp);
        mScrollToEnd = true;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        // 没有选中状态
        return null;
    }

    @Override
    public void setSelection(int position) {
        // 没有选中状态
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        mOldChildren.clear();
        for (int i = 0; i < getChildCount(); i++) {
            mOldChildren.add(getChildAt(i));
        }
        removeAllViewsInLayout();
        if (mAdapter == null) {
            mOldTypes.clear();
            return;
        }

        int childTop = getPaddingTop();
        int childHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        int childLeft = getPaddingLeft();
        List<Integer> types = new ArrayList<Integer>();
        int count = mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            int type = mAdapter.getItemViewType(i);
            View convertView = null;
            if (i < mOldChildren.size() && mOldTypes.get(i) == type) {
                convertView = mOldChildren.get(i);
            }
            View child = mAdapter.getView(i, convertView, this);
            types.add(type);

            ViewGroup.LayoutParams params = child.getLayoutParams();
            if (params == null) {
                params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
            }
            addViewInLayout(child, -1, params, true);

            int widthSpec;
            if (mChildViewWidth > 0) {
                widthSpec = MeasureSpec.makeMeasureSpec(mChildViewWidth, MeasureSpec.EXACTLY);
            } else if (params.width > 0) {
                widthSpec = MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY);
            } else {
                widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            }
            int heightSpec;
            if (params.height > 0) {
                heightSpec = MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY);
            } else if (params.height == ViewGroup.LayoutParams.MATCH_PARENT) {
                heightSpec = MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY);
            } else {
                heightSpec = MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.AT_MOST);
            }
            child.measure(widthSpec, heightSpec);
            child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(),
                    childTop + child.getMeasuredHeight());
            childLeft += child.getMeasuredWidth();
        }
        mOldTypes = types;
        mOldChildren.clear();

        int visibleWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        mMaxOffsetX = Math.max(0, childLeft - getPaddingLeft() - visibleWidth);
        if (mScrollToEnd && mCurrentCheckUsers != null) {
            // 例如 5 个头像、每个 81dp，可见宽度放得下 3 个，就滚过 2 个
            mScrollToEnd = false;
            mScroller.forceFinished(true);
            mOffsetX = mCurrentCheckUsers.size() * mChildViewWidth - visibleWidth;
        }
        scrollToOffset(mOffsetX);
    }

    private void scrollToOffset(int offset) {
        if (offset > mMaxOffsetX) {
            offset = mMaxOffsetX;
        }
        if (offset < 0) {
            offset = 0;
        }
        mOffsetX = offset;
        scrollTo(mOffsetX, 0);
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollToOffset(mScroller.getCurrX());
            postInvalidate();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 子 View 不管是否处理了事件，拖动和点击都由手势识别来判断
        boolean handled = super.dispatchTouchEvent(ev);
        handled |= mGestureDetector.onTouchEvent(ev);
        return handled;
    }
}
