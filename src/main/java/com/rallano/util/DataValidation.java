/*
 * Checks login and registration input and returns a ValidationInfo that pairs a severity with a
 * message. The phone, verification-code and password validators each run an ordered chain of
 * checks and return the first one that fails. Empty input gives HINT, a bad first character,
 * non-digits or overlong input give ERROR, short input gives WARNING, and passing every check
 * gives CORRECT with an empty message. The shared static helpers do the length and digit tests,
 * and getValidationInfo builds each result. Severities are ordered by their int value, which
 * isMoreUrgent compares.
 */
package com.rallano.util;

import android.text.TextUtils;

import com.rallano.view.ClearEditTextWithValidation;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 登录和注册时输入合法性的判断（固定长度只能输入数字等等）
 *
 */
public class DataValidation {
    public static final String sMaxLength="长度超过%d位！";
    public static final String sMinLength="长度不足%d位";
    public static final String sOnlyNum="不能包含非数字字符！";
    /**
     * For "12a" the first-character check passes, isDigit then fails and ERROR is returned before
     * any length check; "123" passes both and gets the WARNING for fewer than 11 digits.
     */
    public static class ValidatePhoneNumber implements ClearEditTextWithValidation.IDataValidate
    {
        private int mMaxLength=11;
        private int mMinLength=11;
        private static final String sFirstCharError="请输入1开头的手机号码！";
        @Override
        public ValidationInfo validate(String number) {
            if(TextUtils.isEmpty(number)) {//为空 提示
                return getValidationInfo(ValidationInfo.HINT,"请输入1开头的11位手机号码！");
            }else if(!checkFirstChar(number)){
                return getValidationInfo(ValidationInfo.ERROR,sFirstCharError);
            }else if(!isDigit(number)) {//包含非数字字符 error
                return getValidationInfo(ValidationInfo.ERROR,sOnlyNum);
            }else if(!checkMaxLength(number,mMaxLength)) {//超过指定长度 error
                return getValidationInfo(ValidationInfo.ERROR,String.format(sMaxLength,mMaxLength));
            }else if(!checkMinLength(number,mMinLength)) {//小于指定长度 warning
                return getValidationInfo(ValidationInfo.WARNING,String.format(sMinLength,mMinLength));
            }
            return getValidationInfo(ValidationInfo.CORRECT,"");
        }

        private boolean checkFirstChar(String number){
            return number.startsWith("1");
        }

    }


    /**
     * Min and max are both 4, so only exactly four digits pass; "12345" gives ERROR and "123"
     * gives WARNING.
     */
    public static class ValidateAuthCode implements ClearEditTextWithValidation.IDataValidate
    {
        private int mMaxLength=4;
        private int mMinLength=4;
        @Override
        public ValidationInfo validate(String authCode) {
            if(TextUtils.isEmpty(authCode)) {//为空 提示
                return getValidationInfo(ValidationInfo.HINT,"请输入4位数字验证码！");
            }else if(!isDigit(authCode)) {//包含非数字字符 error
                return getValidationInfo(ValidationInfo.ERROR,sOnlyNum);
            }else if(!checkMaxLength(authCode,mMaxLength)) {//超过指定长度 error
                return getValidationInfo(ValidationInfo.ERROR,String.format(sMaxLength,mMaxLength));
            }else if(!checkMinLength(authCode,mMinLength)) {//小于指定长度 warning
                return getValidationInfo(ValidationInfo.WARNING,String.format(sMinLength,mMinLength));
            }
            return getValidationInfo(ValidationInfo.CORRECT,"");
        }
    }


    /**
     * No character check is made, only length 6 to 16, so "abcde" gives WARNING and 17 characters
     * give ERROR.
     */
    public static class ValidatePassword implements ClearEditTextWithValidation.IDataValidate
    {
        private int mMaxLength=16;
        private int mMinLength=6;
        @Override
        public ValidationInfo validate(String pasword) {
            if(TextUtils.isEmpty(pasword)) {//为空 提示
                return getValidationInfo(ValidationInfo.HINT,"请输入6-16位密码！");
            }else if(!checkMaxLength(pasword,mMaxLength)) {//超过指定长度 error
                return getValidationInfo(ValidationInfo.ERROR,String.format(sMaxLength,mMaxLength));
            }else if(!checkMinLength(pasword,mMinLength)) {//小于指定长度 warning
                return getValidationInfo(ValidationInfo.WARNING,String.format(sMinLength,mMinLength));
            }
            return getValidationInfo(ValidationInfo.CORRECT,"");
        }
    }

    /**
     * Both length checks are inclusive, so a string of exactly the limit passes; a null data
     * throws NullPointerException.
     */
    public static boolean checkMaxLength(String data,int maxLength)
    {
        return data.length()<=maxLength ;
    }

    public static boolean checkMinLength(String data,int minLength)
    {
        return data.length()>=minLength ;
    }

    public static boolean checkStringHeader(String data,String headerStr)
    {
        return false ;
    }

    /**
     * The pattern allows zero digits, so an empty string counts as all digits; the validators rule
     * that case out earlier with their isEmpty check.
     */
    public static boolean isDigit(String inTxt) {
            String regEx = "^[0-9]*$";
            Pattern p = Pattern.compile(regEx);
            Matcher m = p.matcher(inTxt);
            return m.matches();
    }


    public static boolean isEnglishLetter(String inTxt) {
        return false ;
    }

    public static boolean isChineseLetter(String inTxt) {
        return false ;
    }


    /**
     * Only the length of 11 and a leading '1' are checked, not that the rest are digits, so
     * "1abcdefghij" returns true.
     */
    public static boolean isPhoneNumber(String number){
        if(!TextUtils.isEmpty(number)&&number.length()==11){
          byte[] numberBytes= number.getBytes() ;
            return numberBytes[0]=='1' ;
        }
        return false ;
    }


    /**
     * A null or empty message is stored as "", so mInfoMessage is never null in results built
     * here.
     */
    private static ValidationInfo getValidationInfo(int infoType,String messageInfo){
        ValidationInfo validationInfo=new ValidationInfo();
        validationInfo.mInfoType=infoType ;
        validationInfo.mInfoMessage=TextUtils.isEmpty(messageInfo)?"":messageInfo;
         return validationInfo ;
    }

    /**
     * Any non-null, non-empty string already has length at least 1, so this returns true exactly
     * for such input.
     */
    public static boolean isValidValidation(String validation)
    {
        return !TextUtils.isEmpty(validation)&&validation.length()>=1;
    }

    /**
     * A higher mInfoType means a more severe result, from CORRECT at 0 up to ERROR at 3.
     */
    public static class ValidationInfo{
        public static final int CORRECT=0 ;
        public static final int HINT=1 ;
        public static final int WARNING=2 ;
        public static final int ERROR=3 ;

        public int mInfoType ;
        public String mInfoMessage ;

        /**
         * With this at WARNING (2) and other at ERROR (3) it returns true; equal levels and a null
         * other return false.
         */
        public boolean isMoreUrgent(ValidationInfo other){
            return other!=null&&other.mInfoType>mInfoType ;
        }
    }
}
