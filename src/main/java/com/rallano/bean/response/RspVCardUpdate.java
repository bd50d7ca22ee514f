/*
 * Empty response type with no fields or methods.
 */
package com.rallano.bean.response;

public class RspVCardUpdate {
}
