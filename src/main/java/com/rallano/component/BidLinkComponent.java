/*
 * Declares the Dagger component that fills the injectable members of a BidLinkFragment from the
 * bindings in BidLinkPresenterModule.
 */
package com.rallano.component;

import com.rallano.fragment.main.BidLinkFragment;
import com.rallano.presenter.module.BidLinkPresenterModule;

import dagger.Component;

@Component(modules = BidLinkPresenterModule.class)
public interface BidLinkComponent {
    void inject(BidLinkFragment bidLinkFragment);
}
