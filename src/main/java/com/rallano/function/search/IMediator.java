/*
 * Declares a mediator over List<T> content, with register and release for listeners whose onChange
 * takes a List<T>, and with makeChange.
 */
package com.rallano.function.search;

import java.util.List;

/**
 * 调解器接口。
 */
public interface IMediator<T> {

    public interface OnchangeListener<T> {
        void onChange(T t);
    }

    void register(OnchangeListener<List<T>> onchangeListener);

    void makeChange();

    void release(OnchangeListener<List<T>> onchangeListener);

    void setContent(List<T> content);

    List<T> getContent();
}
