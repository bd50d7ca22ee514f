/*
 * Empty input type that carries no fields or behavior.
 */
package com.rallano.bean.input;

public class PipeRegisterRegist {
}
