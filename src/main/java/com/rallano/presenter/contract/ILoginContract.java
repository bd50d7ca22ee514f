/*
 * The presenter fetches a login name, submits a username and password and can be stopped, and the
 * view is told of success; both sides declare setLoginBtnEnabled with the same two strings.
 */
package com.rallano.presenter.contract;

import com.rallano.base.IBasePresenter;
import com.rallano.base.IBaseView;

public interface ILoginContract {

    interface IPresenter extends IBasePresenter {
        String getLoginNameFromSP();
        void loginWeb(String username, String password);
        void stop();
        void setLoginBtnEnabled(String username, String password);

    }

    interface IView extends IBaseView<IPresenter> {
        void initData();
        void setLoginBtnEnabled(String username, String password);
        void loginSuccess();
    }
}
