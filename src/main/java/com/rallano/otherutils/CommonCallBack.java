/*
 * Declares a single no-argument callback that returns nothing.
 */
package com.rallano.otherutils;

public interface CommonCallBack {
    void callBack();
}
