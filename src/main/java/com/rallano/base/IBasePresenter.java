/*
 * Presenter contract with a single start call that begins its work.
 */
package com.rallano.base;

public interface IBasePresenter {
    void start();
}
