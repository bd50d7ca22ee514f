/*
 * Uploads, downloads and deletes image files through UpYun clients that are built anew on each
 * call, for either the single-chat image bucket or the image group bucket. Uploads turn on debug
 * and set the local file's MD5 on the client before writing. Downloads try the requested bucket
 * first and then the other one, and remove saveTo if both reads fail. No client is shared between
 * calls, so each method sets its own bucket and debug flag.
 */
package com.rallano.upyun;

import java.io.File;
import java.io.IOException;

/**
 * 上传图片
 */
public class UpYunImageUtils {

    /**
     * 上传图片 到singlechat空间下
     * @param localPath 本地路径
     * @param remotePath 远程路径
     */
    public static boolean upload(String localPath, String remotePath) throws IOException {
        UpYun upyun=getUpYun();
        upyun.setDebug(true);
        File file = new File(localPath);
        // The MD5 is computed from the local file and set on this client before writeFile, so it
        // applies to this upload only.
        upyun.setContentMD5(UpYun.md5(file));
        boolean result = upyun.writeFile(remotePath, file, true);
        return result;
    }
    public static boolean download(String remotePath, File saveTo) throws IOException {
        UpYun upyun=getUpYun();
        upyun.setDebug(true);
        boolean result = upyun.readFile(remotePath, saveTo);
        // A miss in the single-chat bucket falls back to the group bucket with a fresh client, so
        // a path stored in either bucket is found.
        if(!result) {
            upyun=getUpYunGroupSpace();
            upyun.setDebug(true);
            result = upyun.readFile(remotePath, saveTo);
        }
        // Once both reads have failed, saveTo is deleted so whatever readFile left there is
        // removed; the result of delete is ignored.
        if(!result) {
            saveTo.delete();
        }
        return result;
    }


    /**
     * 上传图片 到groupspace空间下
     * @param localPath 本地路径
     * @param remotePath 远程路径
     */
    public static boolean uploadGroupSpace(String localPath, String remotePath) throws IOException {
        UpYun upyun=getUpYunGroupSpace();
        upyun.setDebug(true);
        File file = new File(localPath);
        upyun.setContentMD5(UpYun.md5(file));
        boolean result = upyun.writeFile(remotePath, file, true);
        return result;
    }
    public static boolean downloadGroupSpace(String remotePath, File saveTo) throws IOException {
        UpYun upyun=getUpYunGroupSpace();
        upyun.setDebug(true);
        boolean result = upyun.readFile(remotePath, saveTo);
        // Mirror of download: group bucket first, single-chat bucket second.
        if(!result) {
            upyun=getUpYun();
            upyun.setDebug(true);
            result = upyun.readFile(remotePath, saveTo);
        }
        if(!result) {
            saveTo.delete();
        }

        return result;
    }

    /**
     * Deletes only from the single-chat image bucket and prints the outcome to standard output
     * instead of returning it.
     */
    public static void delete(String remotePath){
        UpYun upyun=getUpYun();
        boolean result=upyun.deleteFile(remotePath);
        System.out.println(remotePath+" 删除"+isSuccess(result));
        System.out.println();
    }

    private static String isSuccess(boolean bol){
        return bol?" 成功":" 失败" ;
    }

    /**
     * A new client on every call; getUpYunGroupSpace differs only in the bucket name.
     */
    private static UpYun getUpYun(){
        String BUCKET_NAME=UpYunConstants.BUCKET_NAME_IMAGE;
        String OPERATOR_NAME=UpYunConstants.OPERATOR_NAME;
        String OPERATOR_PWD=UpYunConstants.OPERATOR_PWD;
        UpYun upyun=new UpYun(BUCKET_NAME, OPERATOR_NAME, OPERATOR_PWD);
        return upyun;
    }

    private static UpYun getUpYunGroupSpace(){
        String BUCKET_NAME=UpYunConstants.BUCKET_NAME_IMAGE_GROUP;
        String OPERATOR_NAME=UpYunConstants.OPERATOR_NAME;
        String OPERATOR_PWD=UpYunConstants.OPERATOR_PWD;
        UpYun upyun=new UpYun(BUCKET_NAME, OPERATOR_NAME, OPERATOR_PWD);
        return upyun;
    }
}
