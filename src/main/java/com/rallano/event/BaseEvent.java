/*
 * Carries no state, so each subclass defines every field it delivers.
 */
package com.rallano.event;

/**
 * 各种事件的基类
 *
 */
public class BaseEvent
{

    public BaseEvent()
    {
    }
}
