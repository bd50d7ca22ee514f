package com.rallano.util;

import android.os.Environment;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 外部存储路径和文本文件写入（错误页保存崩溃信息用）
 */
public class FileUtil {

    /**
     * 外部存储根目录，未挂载时返回 null
     */
    public static String getSDPath() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return null;
    }

    /**
     * 通过输出流以 UTF-8 写入文本
     *
     * @param append true 追加，false 覆盖
     */
    public void writeTextFile(String filePath, String content, boolean append) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(filePath, append);
            out.write(content.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
