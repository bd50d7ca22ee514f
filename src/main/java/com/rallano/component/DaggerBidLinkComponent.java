/*
 * Builds and holds the object graph for BidLinkComponent. A provider backed by the module supplies
 * the UI presenter interface. That provider feeds the BidLinkPresenter factory, which in turn
 * feeds the members injector for BidLinkFragment. A BidLinkPresenterModule must be set on the
 * Builder before build. Each inject call then pushes a presenter from these providers into the
 * given fragment.
 */
package com.rallano.component;

import com.rallano.fragment.main.BidLinkFragment;
import com.rallano.fragment.main.BidLinkFragment_MembersInjector;
import com.rallano.presenter.BidLinkPresenter;
import com.rallano.presenter.BidLinkPresenter_Factory;
import com.rallano.presenter.contract.IBidLinkBizContract;
import com.rallano.presenter.module.BidLinkPresenterModule;
import com.rallano.presenter.module.BidLinkPresenterModule_ProvideUiPresenterFactory;

import dagger.MembersInjector;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerBidLinkComponent implements BidLinkComponent {
  private Provider<IBidLinkBizContract.IUiPresenter> provideUiPresenterProvider;

  private Provider<BidLinkPresenter> bidLinkPresenterProvider;

  private MembersInjector<BidLinkFragment> bidLinkFragmentMembersInjector;

  /**
   * Private, so instances come only from Builder.build, which has already checked that the module
   * is present.
   */
  private DaggerBidLinkComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {

    // Order matters here. Each provider is created from the field assigned just before it, so
    // reordering would hand a still-null field to the next factory.
    this.provideUiPresenterProvider =
        BidLinkPresenterModule_ProvideUiPresenterFactory.create(builder.bidLinkPresenterModule);

    this.bidLinkPresenterProvider =
        BidLinkPresenter_Factory.create(provideUiPresenterProvider);

    this.bidLinkFragmentMembersInjector =
        BidLinkFragment_MembersInjector.create(bidLinkPresenterProvider);
  }

  @Override
  public void inject(BidLinkFragment bidLinkFragment) {
    bidLinkFragmentMembersInjector.injectMembers(bidLinkFragment);
  }

  public static final class Builder {
    private BidLinkPresenterModule bidLinkPresenterModule;

    private Builder() {}

    public BidLinkComponent build() {
      // This module has no default. Omitting it fails fast at build time with the module's
      // canonical class name in the message.
      if (bidLinkPresenterModule == null) {
        throw new IllegalStateException(
            BidLinkPresenterModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerBidLinkComponent(this);
    }

    public Builder bidLinkPresenterModule(BidLinkPresenterModule bidLinkPresenterModule) {
      // Null is rejected here, so the check in build only catches a module that was never set.
      this.bidLinkPresenterModule = Preconditions.checkNotNull(bidLinkPresenterModule);
      return this;
    }
  }
}
