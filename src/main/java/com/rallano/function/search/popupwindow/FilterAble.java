/*
 * Empty marker interface with no methods for implementers.
 */
package com.rallano.function.search.popupwindow;

public interface FilterAble {
}
