package com.rallano.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件读写、复制、移动和删除
 */
public class FileUtils {

    private FileUtils() {
    }

    /**
     * 复制文件，目标目录不存在时创建
     *
     * @return 是否复制成功
     */
    public static boolean copyFile(String srcPath, String destPath) {
        File src = new File(srcPath);
        if (!src.isFile()) {
            return false;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            makeParentDirs(new File(destPath));
            in = new FileInputStream(src);
            out = new FileOutputStream(destPath);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(in);
            close(out);
        }
    }

    /**
     * 删除单个文件
     *
     * @return 是否删除成功
     */
    public static boolean deleteFile(String path) {
        File file = new File(path);
        return file.isFile() && file.delete();
    }

    /**
     * 删除目录下的所有文件和子目录
     *
     * @param deleteThisPath 是否连同目录本身一起删除
     */
    public static void deleteFolderFile(String path, boolean deleteThisPath) {
        File file = new File(path);
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFolderFile(child.getAbsolutePath(), true);
                }
            }
        }
        if (deleteThisPath) {
            file.delete();
        }
    }

    /**
     * 移动文件，不能直接重命名时（例如跨存储）先复制再删除原文件
     *
     * @return 是否移动成功
     */
    public static boolean moveFile(File src, File dest) {
        makeParentDirs(dest);
        if (src.renameTo(dest)) {
            return true;
        }
        if (copyFile(src.getAbsolutePath(), dest.getAbsolutePath())) {
            return src.delete();
        }
        return false;
    }

    /**
     * 读出整个文件
     */
    public static byte[] readFile(String path) throws IOException {
        InputStream in = new FileInputStream(path);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } finally {
            close(in);
        }
    }

    /**
     * 写入（覆盖）文件，目录不存在时创建
     */
    public static void writeFile(String path, byte[] data) throws IOException {
        File file = new File(path);
        makeParentDirs(file);
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            close(out);
        }
    }

    /**
     * 以 UTF-8 写入文本，目录不存在时创建
     *
     * @param append true 追加到文件末尾，false 覆盖
     */
    public static void writeFile(String path, String content, boolean append) {
        File file = new File(path);
        makeParentDirs(file);
        OutputStream out = null;
        try {
            out = new FileOutputStream(file, append);
            out.write(content.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(out);
        }
    }

    private static void makeParentDirs(File file) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
    }

    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
