/*
 * String keys shared across the app, one nested in Actions and one at top level.
 */
package com.rallano.constants;

public class Constants
{
    public static class Actions
    {
        public final static String ACTION_RED_POINT = "action_red_point";
    }


    public static final String ACTION_RED_POINT_COUNT = "action_red_point_count";
}
