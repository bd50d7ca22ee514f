/*
 * View contract typed by its presenter, with progress-dialog and short-toast hooks.
 */
package com.rallano.base;

public interface IBaseView<T> {
    void setPresenter(T presenter);

    void showProgressDialog(String content);

    void stopProgressDialog();

    void showShortToast(String content);

}
