package com.rallano.upyun;

import java.io.File;
import java.io.IOException;

/**
 * 文件工具
 */
public class Misc {

    /**
     * 文件内容的 md5（小写十六进制），用作云存储和本地缓存的文件名
     */
    public static String getFileMd5(File file) throws IOException {
        return UpYun.md5(file);
    }
}
