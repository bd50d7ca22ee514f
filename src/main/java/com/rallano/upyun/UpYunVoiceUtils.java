/*
 * Uploads, downloads and deletes voice files through UpYun clients created per call for the
 * single-chat voice bucket or the voice group bucket. Uploads turn on debug and set the local
 * file's MD5 before writing. Downloads read only the named bucket, with no fallback to the other,
 * and remove saveTo when the read fails. Deletion only targets the single-chat bucket and prints
 * its result rather than returning it.
 */
package com.rallano.upyun;

import java.io.File;
import java.io.IOException;

/**
 * 上传语音
 */
public class UpYunVoiceUtils {
    /**
     * 上传语音 到 singlechat空间
     * @param localPath 本地路径
     * @param remotePath 远程路径
     */
    public static boolean upload(String localPath, String remotePath) throws IOException {
        UpYun upyun=getUpYun();
        upyun.setDebug(true);
        File file = new File(localPath);
        upyun.setContentMD5(UpYun.md5(file));
        boolean result = upyun.writeFile(remotePath, file, true);
        return result;
    }

    /**
     * Unlike the image download, this reads one bucket with no retry and leaves debug off.
     */
    public static boolean download(String remotePath, File saveTo) throws IOException {
        UpYun upyun=getUpYun();
        boolean result = upyun.readFile(remotePath, saveTo);
        // A failed read deletes saveTo so the caller does not keep whatever readFile left there.
        if(!result) {
            saveTo.delete();
        }
        return result;
    }


    /**
     * 上传语音 到 groupspace空间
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
        boolean result = upyun.readFile(remotePath, saveTo);
        if(!result) {
            saveTo.delete();
        }
        return result;
    }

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
     * A fresh client per call; it differs from getUpYunGroupSpace only in the bucket name.
     */
    private static UpYun getUpYun(){
        String BUCKET_NAME=UpYunConstants.BUCKET_NAME_VOICE;
        String OPERATOR_NAME=UpYunConstants.OPERATOR_NAME;
        String OPERATOR_PWD=UpYunConstants.OPERATOR_PWD;
        UpYun upyun=new UpYun(BUCKET_NAME, OPERATOR_NAME, OPERATOR_PWD);
        return upyun;
    }

    private static UpYun getUpYunGroupSpace(){
        String BUCKET_NAME=UpYunConstants.BUCKET_NAME_VOICE_GROUP;
        String OPERATOR_NAME=UpYunConstants.OPERATOR_NAME;
        String OPERATOR_PWD=UpYunConstants.OPERATOR_PWD;
        UpYun upyun=new UpYun(BUCKET_NAME, OPERATOR_NAME, OPERATOR_PWD);
        return upyun;
    }

}
