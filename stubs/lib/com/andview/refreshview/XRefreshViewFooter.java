// Stand-in for XRefreshView (com.andview.refreshview, not on Maven Central): the load-more row
// at the end of the list; XRefreshView sets its state.
package com.andview.refreshview;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

public class XRefreshViewFooter extends TextView {
    public static final int STATE_NORMAL = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_COMPLETE = 2;

    public XRefreshViewFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        int pad = (int) (14 * context.getResources().getDisplayMetrics().density);
        setPadding(0, pad, 0, pad);
        setState(STATE_NORMAL);
    }

    public void setState(int state) {
        switch (state) {
            case STATE_LOADING:
                setText("正在加载...");
                break;
            case STATE_COMPLETE:
                setText("没有更多数据了");
                break;
            default:
                setText("上拉加载更多");
                break;
        }
    }
}
