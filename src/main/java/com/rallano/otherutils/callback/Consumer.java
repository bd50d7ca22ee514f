package com.rallano.otherutils.callback;

/**
 * 接收一个结果的回调
 */
public interface Consumer<T> {
    void accept(T t);
}
