/*
 * Holds one shared, lazily created instance with the current list of SearchOption and the
 * listeners that want it. setContent only stores the list, so a caller must call makeChange to
 * push it to each registered listener, in registration order. Only get() is synchronized, and the
 * content and listener list are not.
 */
package com.rallano.function.search;

import com.rallano.apiservice.pojo.SearchOption;
import com.rallano.util.EbNewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索中介者,用来作为查询参数的容器,及改变的传播对象.
 * 当搜索的结果发生了变化,就会调用makeChange方法,该方法会通知所有的使用方
 */
public class SearchMediator implements IMediator<SearchOption> {
    private static SearchMediator instance;
    private List<SearchOption> searchOptions;
    /**
     * register and release use contains, which relies on equals, so the same listener is held
     * once.
     */
    private List<OnchangeListener<List<SearchOption>>> listeners = new ArrayList<>();

    public static synchronized SearchMediator get() {
        if (instance == null) {
            instance = new SearchMediator();
        }
        return instance;
    }

    private SearchMediator() {

    }

    @Override
    public void setContent(List<SearchOption> content) {
        // Keeps the caller's list itself. Later edits by the caller show up through getContent and
        // the next makeChange.
        this.searchOptions = content;
    }

    @Override
    public void register(OnchangeListener<List<SearchOption>> searchOnchangeListener) {
        if (!listeners.contains(searchOnchangeListener)) {
            listeners.add(searchOnchangeListener);
        }
    }

    @Override
    public void release(OnchangeListener<List<SearchOption>> searchOnchangeListener) {
        if (listeners.contains(searchOnchangeListener)) {
            listeners.remove(searchOnchangeListener);
        }
    }


    @Override
    public void makeChange() {
        if (!EbNewUtils.isEmpty(listeners)) {
            for (OnchangeListener<List<SearchOption>> listener : listeners) {
                // Listeners receive null if makeChange runs before any setContent call.
                listener.onChange(searchOptions);
            }
        }
    }

    @Override
    public List<SearchOption> getContent() {
        return searchOptions;
    }
}
