/*
 * Presenter and view pair that adds no methods beyond the base interfaces.
 */
package com.rallano.presenter.contract;

import com.rallano.base.IBasePresenter;
import com.rallano.base.IBaseView;

public interface IGuideContract {

    interface IPresenter extends IBasePresenter {
    }

    interface IView extends IBaseView<IPresenter> {
    }
}
