/*
 * Declares the Dagger component that injects a ForgetPwdActivity from ForgetPwdPresenterModule
 * bindings. That module must be supplied when the component is built.
 */
package com.rallano.component;

import com.rallano.function.forgetpwd.ForgetPwdActivity;
import com.rallano.presenter.module.ForgetPwdPresenterModule;

import dagger.Component;

@Component(modules = ForgetPwdPresenterModule.class)
public interface ForgetPwdComponent {
    void inject(ForgetPwdActivity forgetPwdActivity);
}
