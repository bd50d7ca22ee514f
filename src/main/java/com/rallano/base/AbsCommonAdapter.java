package com.rallano.base;

import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器基类，子类只需实现 getView
 */
public abstract class AbsCommonAdapter<T> extends BaseAdapter {

    protected List<T> list;

    public AbsCommonAdapter(List<T> list) {
        this.list = list;
    }

    /**
     * 换成新的数据并刷新
     */
    public void setList(List<T> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public List<T> getList() {
        return list;
    }

    /**
     * 加到列表最前面（加载更早的消息），不刷新，由调用者 notifyDataSetChanged
     */
    public void addFromFirst(List<T> items) {
        list.addAll(0, items);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * 位置超出列表时返回 null
     */
    @Override
    public Object getItem(int position) {
        if (position < 0 || position >= list.size()) {
            return null;
        }
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
