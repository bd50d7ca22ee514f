/*
 * Small static helpers: a null-or-empty collection test, wrapping text in an HTML font tag, and
 * matching brand strings against the device's model and manufacturer.
 */
package com.rallano.util;

import android.os.Build;
import android.text.TextUtils;

import java.util.Collection;

public class EbNewUtils {
    public static boolean isEmpty(Collection collection){
        return collection==null||collection.size()==0 ;
    }

    /**
     * The text goes in through %s while color is spliced into the pattern itself; color "#00ff00"
     * and text "hi" give <font color="#00ff00">hi</font>.
     */
    public static String getHtmlText(String color,String string){
        return String.format("<font color=\"" + color + "\">%s</font>",string);
    }

    /**
     *
     * @param color  eg: #00ff00
     */
    public static String getHtmlText(String color,String string,boolean isblob,int size){
        return isblob? String.format("<b><font color=\"" + color + "\" size = \""+size+"\">%s</font></b>",string)
                :String.format("<font color=\"" + color + "\" size = \""+size+"\">%s</font>",string);
    }

    /**
     * Case-insensitive substring match against Build.MODEL or Build.MANUFACTURER; a null or empty
     * mark returns false.
     */
    public static boolean checkPhoneTradeMark(String tradeMark){
        return !TextUtils.isEmpty(tradeMark)&&(Build.MODEL.toLowerCase().contains(tradeMark.toLowerCase()) ||
        Build.MANUFACTURER.toLowerCase().contains(tradeMark.toLowerCase()));
    }

    /**
     * Returns true at the first mark that matches; a null or empty array returns false.
     */
    public static boolean checkPhoneTradeMark(String... tradeMarks){
        if(tradeMarks!=null&&tradeMarks.length>0){
            for (int i = 0; i < tradeMarks.length; i++) {
                if(checkPhoneTradeMark(tradeMarks[i])){
                    return true ;
                }
            }
        }
        return false;
    }
}
