/*
 * Single-method contract; implementers do their work in businessHandle.
 */
package com.rallano.business;

public interface BaseBusiness {
    public void businessHandle();
}
