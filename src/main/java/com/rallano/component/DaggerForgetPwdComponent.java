/*
 * Wires injection for ForgetPwdActivity under ForgetPwdComponent. One ForgetPwdPresenterModule
 * instance supplies both the reset-password view and the identity-check view. The
 * ForgetPwdPresenter factory takes both view providers, and the activity's members injector takes
 * the presenter provider. Callers must set the module on the Builder before build, then call
 * inject with the activity.
 */
package com.rallano.component;

import com.rallano.function.forgetpwd.ForgetPwdActivity;
import com.rallano.function.forgetpwd.ForgetPwdActivity_MembersInjector;
import com.rallano.presenter.ForgetPwdPresenter;
import com.rallano.presenter.ForgetPwdPresenter_Factory;
import com.rallano.presenter.contract.IForgetPwdContract;
import com.rallano.presenter.module.ForgetPwdPresenterModule;
import com.rallano.presenter.module.ForgetPwdPresenterModule_GetResetPwdUIFactory;
import com.rallano.presenter.module.ForgetPwdPresenterModule_GetVerifyIdentityUIFactory;

import dagger.MembersInjector;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerForgetPwdComponent implements ForgetPwdComponent {
  private Provider<IForgetPwdContract.IResetPwdView> getResetPwdUIProvider;

  private Provider<IForgetPwdContract.ICheckIdentityView> getVerifyIdentityUIProvider;

  private Provider<ForgetPwdPresenter> forgetPwdPresenterProvider;

  private MembersInjector<ForgetPwdActivity> forgetPwdActivityMembersInjector;

  private DaggerForgetPwdComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {

    // Both view providers read from the same module instance held by the builder, so the presenter
    // gets both of its views from one module.
    this.getResetPwdUIProvider =
        ForgetPwdPresenterModule_GetResetPwdUIFactory.create(builder.forgetPwdPresenterModule);

    this.getVerifyIdentityUIProvider =
        ForgetPwdPresenterModule_GetVerifyIdentityUIFactory.create(
            builder.forgetPwdPresenterModule);

    // Argument order follows the factory: reset-view provider first, identity-check provider
    // second. Both must already be assigned above this line.
    this.forgetPwdPresenterProvider =
        ForgetPwdPresenter_Factory.create(getResetPwdUIProvider, getVerifyIdentityUIProvider);

    this.forgetPwdActivityMembersInjector =
        ForgetPwdActivity_MembersInjector.create(forgetPwdPresenterProvider);
  }

  @Override
  public void inject(ForgetPwdActivity forgetPwdActivity) {
    forgetPwdActivityMembersInjector.injectMembers(forgetPwdActivity);
  }

  public static final class Builder {
    private ForgetPwdPresenterModule forgetPwdPresenterModule;

    private Builder() {}

    public ForgetPwdComponent build() {
      // No default module is created, because the module is required input. A missing module stops
      // build with an IllegalStateException naming its class.
      if (forgetPwdPresenterModule == null) {
        throw new IllegalStateException(
            ForgetPwdPresenterModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerForgetPwdComponent(this);
    }

    public Builder forgetPwdPresenterModule(ForgetPwdPresenterModule forgetPwdPresenterModule) {
      // Null is rejected at once rather than being deferred to build.
      this.forgetPwdPresenterModule = Preconditions.checkNotNull(forgetPwdPresenterModule);
      return this;
    }
  }
}
