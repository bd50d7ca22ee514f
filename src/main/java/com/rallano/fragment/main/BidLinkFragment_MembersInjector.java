/*
 * Fills BidLinkFragment's presenter field from a Dagger Provider, either through injectMembers on
 * an instance or through the static injectPresenter helper. Each call takes a fresh get() from the
 * provider, so the provider's scoping decides whether fragments share a presenter.
 */
package com.rallano.fragment.main;

import com.rallano.presenter.BidLinkPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BidLinkFragment_MembersInjector implements MembersInjector<BidLinkFragment> {
  private final Provider<BidLinkPresenter> presenterProvider;

  public BidLinkFragment_MembersInjector(Provider<BidLinkPresenter> presenterProvider) {
    // The assert runs only when assertions are enabled; otherwise a null provider fails later, at
    // get().
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<BidLinkFragment> create(
      Provider<BidLinkPresenter> presenterProvider) {
    return new BidLinkFragment_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(BidLinkFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.presenter = presenterProvider.get();
  }

  public static void injectPresenter(
      BidLinkFragment instance, Provider<BidLinkPresenter> presenterProvider) {
    instance.presenter = presenterProvider.get();
  }
}
