package com.rallano.base;

import android.widget.Filterable;
import android.widget.SectionIndexer;

import java.util.List;

/**
 * 带字母索引条（Sidebar）和搜索过滤的列表适配器基类
 */
public abstract class AbsSidebarAdapter<T> extends AbsCommonAdapter<T> implements SectionIndexer, Filterable {

    public AbsSidebarAdapter(List<T> list) {
        super(list);
    }
}
