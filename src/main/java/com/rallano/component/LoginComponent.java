/*
 * Declares the Dagger component that fills a LoginActivity's injected members from the bindings in
 * LoginPresenterModule.
 */
package com.rallano.component;

import com.rallano.function.login.LoginActivity;
import com.rallano.presenter.module.LoginPresenterModule;

import dagger.Component;

@Component(modules = LoginPresenterModule.class)
public interface LoginComponent {

    void inject(LoginActivity loginActivity);

}
