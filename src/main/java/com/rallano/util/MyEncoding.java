/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.rallano.util;

public class MyEncoding {
}
