package com.rallano.bean.input;

/**
 * 获取Vcard
 */
public class PipeVCard {
}
