/*
 * Moves chat message attachments between local cache files and the UpYun helpers, and makes scaled
 * bitmaps for display. DownloadFileMessage and UploadFileMessage are threads: each takes the last
 * path segment of msg.body as the file name, picks the voice or image helper by contenttype and
 * the single or group space by msgType, and then reports through IUpYunTheadCallback from inside
 * run(). The file-based bitmap methods first decode only the bounds, set an inSampleSize, decode,
 * and then rescale through scaleImage so that the longer side reaches a target length. The path
 * helpers join cache directories from EbnewFilePathUtils with names split from URLs.
 */
package com.rallano.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.rallano.bean.Message;
import com.rallano.otherutils.PhotoUtils;
import com.rallano.upyun.UpYunImageUtils;
import com.rallano.upyun.UpYunVoiceUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件消息工具(下载,上传等)
 */
public class MyFileMessageUtils {

  /**
   * Receives the outcome of a transfer thread. Both methods are called from run(), on whatever
   * thread runs it, so UI work must be posted elsewhere.
   */
  public interface IUpYunTheadCallback {
    public abstract void onSuccess();

    public abstract void onError();
  }

  public static class DownloadFileMessage extends Thread {

    private Message msg;
    private IUpYunTheadCallback callback;

    /**
     * Fields are assigned before the null check, but the exception stops construction, so a thread
     * with a null message or callback is never created.
     */
    public DownloadFileMessage(Message msg, IUpYunTheadCallback callback) {
      this.msg = msg;
      this.callback = callback;
      if (msg == null || callback == null) {
        throw new NullPointerException();
      }
    }

    @Override
    public void run() {
      // Any exception here leads to onError, including one thrown by onSuccess itself, so a
      // callback can see onSuccess followed by onError.
      try {
        String url = msg.body;
        if (download(url)) {
          callback.onSuccess();
        } else {
          callback.onError();
        }
      } catch (Exception e) {
        e.printStackTrace();
        callback.onError();
      }
    }

    /**
     * Status handling differs by type. Voice sets true once the helper call returns, whatever it
     * did, and even when msgType is neither 1 nor 2. Image takes the helper's boolean. A
     * contenttype other than the two handled leaves false, and a null contenttype throws and is
     * caught as false.
     */
    private boolean download(String fileUrl) {
      boolean status = false;

      String shortFileName = getShortFileName(fileUrl);

      try {
        if (msg.contenttype.equals("1")) { // 声音
          String fillPath = getVoicePath(shortFileName);
          File localFile = new File(fillPath);

          if (msg.msgType == 1) { // 单人聊天
            UpYunVoiceUtils.download(shortFileName, localFile);
          } else if (msg.msgType == 2) { // 群聊天
            UpYunVoiceUtils.downloadGroupSpace(shortFileName, localFile);
          }
          status = true;

        } else if (msg.contenttype.equals("2")) { // 图片
          String fillPath = getImagePath(shortFileName);
          File localFile = new File(fillPath);

          if (msg.msgType == 1) { // 单人聊天
            status = UpYunImageUtils.download(shortFileName, localFile);
          } else if (msg.msgType == 2) { // 群聊天
            status = UpYunImageUtils.downloadGroupSpace(shortFileName, localFile);
          }
        }
      } catch (Exception e) {
        status = false;
        e.printStackTrace();
      }

      return status;
    }
  }

  public static class UploadFileMessage extends Thread {

    private Message msg;
    private IUpYunTheadCallback callback;

    public UploadFileMessage(Message msg, IUpYunTheadCallback callback) {
      this.msg = msg;
      this.callback = callback;
      if (msg == null || callback == null) {
        throw new NullPointerException();
      }
    }

    @Override
    public void run() {
      try {
        String url = msg.body;
        if (upload(url)) {
          callback.onSuccess();
        } else {
          callback.onError();
        }
      } catch (Exception e) {
        e.printStackTrace();
        callback.onError();
      }
    }

    /**
     * Mirrors download: the local source is the cache directory plus the short name, and the same
     * short name becomes the remote key. The status rules are the same as in download, with voice
     * reporting true once the upload call returns.
     */
    private boolean upload(String fileUrl) {
      boolean status = false;

      String shortFileName = getShortFileName(fileUrl);

      try {
        if (msg.contenttype.equals("1")) { // 声音

          String localName = EbnewFilePathUtils.get().getVoiceCachePath() + getShortFileName(fileUrl);
          File originalFile = new File(localName);
          // The absolute path of the cache file is passed on. The file is not checked for
          // existence here, so a missing file is left to the helper.
          String newFilePath = originalFile.getAbsolutePath();

          if (msg.msgType == 1) { // 单人聊天
            UpYunVoiceUtils.upload(newFilePath, shortFileName);

          } else if (msg.msgType == 2) { // 群聊天
            UpYunVoiceUtils.uploadGroupSpace(newFilePath, shortFileName);
          }
          status = true;

        } else if (msg.contenttype.equals("2")) { // 图片
          String localName = EbnewFilePathUtils.get().getImageCachePath() + getShortFileName(fileUrl);
          File originalFile = new File(localName);
          String newFilePath = originalFile.getAbsolutePath();

          if (msg.msgType == 1) { // 单人聊天
            status = UpYunImageUtils.upload(newFilePath, shortFileName);

          } else if (msg.msgType == 2) { // 群聊天
            status = UpYunImageUtils.uploadGroupSpace(newFilePath, shortFileName);
          }
        }
      } catch (Exception e) {
        status = false;
        e.printStackTrace();
      }

      return status;
    }
  }

  public static Bitmap getThumbnail_Medium(String filePath) {
    return scaleThumbnail_Medium(filePath, 600);
  }

  /**
   * The private method's sample size is always based on 600, so the image is decoded near 600 px
   * on its longer side and then shrunk to 100.
   */
  public static Bitmap getThumbnail_Small(String filePath) {
    return scaleThumbnail_Medium(filePath, 100);
  }

  public static Bitmap scaleThumbnail_Medium(String filePath) {
    return scaleThumbnail_Medium(filePath, 600);
  }

  /**
   * Returns a large-image view bounded near 1024 px and turned upright by the degree that
   * PhotoUtils reports. The scale is an integer quotient, so a 3000x2000 photo gives 3000/1024 =
   * 2. The decoder then returns about 1500x1000, and a 1500x1000 photo gives 1 and is decoded at
   * full size.
   */
  public static Bitmap getBitmap(Activity activity, String filePath) {

    // 先读取下图片的宽度与高度
    BitmapFactory.Options opt = new BitmapFactory.Options();
    opt.inJustDecodeBounds = true; // 这个参数设置为true才有效,
    // With inJustDecodeBounds set, no pixels are decoded and only outWidth and outHeight are
    // filled in.
    BitmapFactory.decodeFile(filePath, opt);

    int picWidth = opt.outWidth;
    int picHeight = opt.outHeight;

    // 读取大图
    // 多出来的按比例压缩

    int screenWidth = 1024;
    int screenHeight = 1024;

    int scale = 1;

    if (picWidth > picHeight) {
      if (picWidth > screenWidth) {
        scale = picWidth / screenWidth;
      }
    } else {
      if (picHeight > screenHeight) {
        scale = picHeight / screenHeight;
      }
    }

    if (scale <= 0) {
      scale = 1;
    }

    opt.inSampleSize = scale; // 缩小的比例
    opt.inJustDecodeBounds = false;// 这个参数设置为false才能让里面的内容显示

    // This second decode uses the same options, now with the sample size and pixel decoding turned
    // on.
    Bitmap bitmap0 = BitmapFactory.decodeFile(filePath, opt);

    // 处理图片旋转问题

    int degree = PhotoUtils.getBitmapDegree(filePath);
    Bitmap bitmap0_new = PhotoUtils.rotateBitmapByDegree(bitmap0, degree);

    return bitmap0_new;
  }

  /**
   * 制作略缩图
   */
  public static Bitmap getThumbnail_Medium(Bitmap bitmapOrg) {
    return scaleThumbnail_Medium(bitmapOrg, 600);
  }

  public static Bitmap getThumbnail_Small(Bitmap bitmapOrg) {
    return scaleThumbnail_Medium(bitmapOrg, 100);
  }

  public static Bitmap scaleThumbnail_Medium(Bitmap bitmapOrg) {
    return scaleThumbnail_Medium(bitmapOrg, 600);
  }

  /**
   * 制作略缩图
   *
   * @param maxHeightOrWidth During zoom,the maximum width or height
   */
  private static Bitmap scaleThumbnail_Medium(String filePath, int maxHeightOrWidth) {
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;// 这个参数设置为true才有效
    Bitmap bitmapOrg = BitmapFactory.decodeFile(filePath, options);

    // 这里是整个方法的关键，inSampleSize是缩放的比例。
    int s;
    if (options.outWidth > options.outHeight) {
      s = options.outWidth;
    } else {
      s = options.outHeight;
    }

    int screenHeightOrWidth = 600;
    int be = (int) (s / (float) screenHeightOrWidth);
    if (be <= 0) {
      be = 1;
    }
    options.inSampleSize = be; // 缩小的比例

    options.inJustDecodeBounds = false;
    bitmapOrg = BitmapFactory.decodeFile(filePath, options);
    // Returns null when the file cannot be decoded, for example when it is missing or not an
    // image.
    if (bitmapOrg == null) {
      return null;
    }

    int width = bitmapOrg.getWidth();
    int height = bitmapOrg.getHeight();

    int newWidth;
    int newHeight;

    if (width >= height) {
      newWidth = maxHeightOrWidth; // 最大边长设为最大值
      newHeight = maxHeightOrWidth * height / width;
    } else {
      newWidth = maxHeightOrWidth * width / height;
      newHeight = maxHeightOrWidth;
    }

    float scaleWidth = ((float) newWidth) / width;
    float scaleHeight = ((float) newHeight) / height;

    Bitmap resizedBitmap = scaleImage(bitmapOrg, scaleWidth, scaleHeight);

    // Recycling the decoded source leaves the result usable because scaleImage never returns its
    // input.
    bitmapOrg.recycle();

    return resizedBitmap;
  }


  /**
   * 制作略缩图
   */
  public static Bitmap scaleThumbnail_Medium_Magnify(String filePath) {
    return scaleThumbnail_Medium_Magnify(filePath, 500);
  }

  /**
   * 制作略缩图2(放大1.5倍)
   *
   * @param maxHeightOrWidth During zoom,the maximum width or height
   */
  private static Bitmap scaleThumbnail_Medium_Magnify(String filePath, int maxHeightOrWidth) {
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;// 这个参数设置为true才有效
    Bitmap bitmapOrg = BitmapFactory.decodeFile(filePath, options);

    // 这里是整个方法的关键，inSampleSize是缩放的比例。
    int s;
    if (options.outWidth > options.outHeight) {
      s = options.outWidth;
    } else {
      s = options.outHeight;
    }

    int screenHeightOrWidth = 600;
    int be = (int) (s / (float) screenHeightOrWidth);
    if (be <= 0) {
      be = 1;
    }
    options.inSampleSize = be; // 缩小的比例

    options.inJustDecodeBounds = false;
    bitmapOrg = BitmapFactory.decodeFile(filePath, options);

    int width = bitmapOrg.getWidth();
    int height = bitmapOrg.getHeight();

    int newWidth;
    int newHeight;

    if (width >= height) {
      newWidth = maxHeightOrWidth; // 最大边长设为最大值
      newHeight = maxHeightOrWidth * height / width;
    } else {
      newWidth = maxHeightOrWidth * width / height;
      newHeight = maxHeightOrWidth;
    }

    float scaleWidth = ((float) newWidth) / width;
    float scaleHeight = ((float) newHeight) / height;

    Bitmap resizedBitmap = scaleImage(bitmapOrg, scaleWidth * 1.5F, scaleHeight * 1.5F);

    bitmapOrg.recycle();

    return resizedBitmap;
  }


  /**
   * 制作略缩图2
   *
   * @param maxHeightOrWidth During zoom,the maximum width or height
   */
  private static Bitmap scaleThumbnail_Medium(Bitmap bitmapOrg,
                                              int maxHeightOrWidth) {
    int width = bitmapOrg.getWidth();
    int height = bitmapOrg.getHeight();

    int newWidth;
    int newHeight;

    if (width >= height) {
      newWidth = maxHeightOrWidth; // 最大边长设为最大值
      newHeight = maxHeightOrWidth * height / width;
    } else {
      newWidth = maxHeightOrWidth * width / height;
      newHeight = maxHeightOrWidth;
    }

    float scaleWidth = ((float) newWidth) / width;
    float scaleHeight = ((float) newHeight) / height;

    Bitmap resizedBitmap = scaleImage(bitmapOrg, scaleWidth, scaleHeight);

    return resizedBitmap;
  }


  /**
   * 制作略缩图Mag
   */
  public static Bitmap getThumbnail_Medium_Magnify(Bitmap bitmapOrg) {
    return scaleThumbnail_Medium__Magnify(bitmapOrg, 500);
  }

  public static Bitmap getThumbnail_Small_Magnify(Bitmap bitmapOrg) {
    return scaleThumbnail_Medium__Magnify(bitmapOrg, 100);
  }

  public static Bitmap scaleThumbnail_Medium__Magnify(Bitmap bitmapOrg) {
    return scaleThumbnail_Medium__Magnify(bitmapOrg, 500);
  }


  /**
   * 制作略缩图2 放大
   *
   * @param maxHeightOrWidth During zoom,the maximum width or height
   */
  private static Bitmap scaleThumbnail_Medium__Magnify(Bitmap bitmapOrg,
                                                       int maxHeightOrWidth) {
    int width = bitmapOrg.getWidth();
    int height = bitmapOrg.getHeight();

    int newWidth;
    int newHeight;

    if (width >= height) {
      newWidth = maxHeightOrWidth; // 最大边长设为最大值
      newHeight = maxHeightOrWidth * height / width;
    } else {
      newWidth = maxHeightOrWidth * width / height;
      newHeight = maxHeightOrWidth;
    }

    float scaleWidth = ((float) newWidth) / width;
    float scaleHeight = ((float) newHeight) / height;

    Bitmap resizedBitmap = scaleImage(bitmapOrg, scaleWidth * 2, scaleHeight * 2);

    return resizedBitmap;
  }


  /**
   * 缩放图片
   */
  private static Bitmap scaleImage(Bitmap org, float scaleWidth,
                                   float scaleHeight) {
    // Guards callers that pass a decode result straight through. Such callers then get null back.
    if (org == null) {
      return null;
    }

    Matrix matrix = new Matrix();
    matrix.postScale(scaleWidth, scaleHeight);

    Bitmap bitmap;

    bitmap = Bitmap.createBitmap(org, 0, 0, org.getWidth(), org.getHeight(),
        matrix, true);
    // An identity matrix makes createBitmap return org itself. Callers recycle org and the result
    // separately, so the result is always a new bitmap.
    if (bitmap == org) {
      bitmap = org.copy(org.getConfig(), false);
    }

    return bitmap;
  }

  /**
   * Always writes JPEG, whatever extension filePath has. The file is created or overwritten. If it
   * cannot be opened, the exception is printed and false is returned.
   */
  public static boolean saveImage(Bitmap bitmap, String filePath) {
    boolean result = false;

    File file = new File(filePath);

    FileOutputStream out = null;
    try {
      out = new FileOutputStream(file);
      // Quality 100 is the JPEG maximum. The stream is always closed, and result is true only
      // when compress returns true and no IO exception occurred.
      if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
        out.flush();
        out.close();
        result = true;
      }
    } catch (FileNotFoundException e) {
      e.printStackTrace();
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

    return result;
  }

  /**
   * 获取短目录名 , 如http://XXXX.jpg -->XXXX.jpg
   */
  public static String getShortFileName(String imageUrl) {
    // Splits on "/" and keeps the last element. A string with no slash comes back whole. Because
    // split drops trailing empty strings, "a/b/" gives "b".
    String[] path = imageUrl.split("/");
    int size = path.length;
    String name = path[size - 1];
    return name;
  }

  public static String getImagePath(String shortFileName) {
    String path = EbnewFilePathUtils.get().getImageCachePath() + shortFileName;
    return path;
  }

  public static String getVoicePath(String shortFileName) {
    String path = EbnewFilePathUtils.get().getVoiceCachePath() + shortFileName;
    return path;
  }

  /**
   * Takes the text between the first and second dot of the short name. "a.b.jpg" gives ".b", and a
   * name with no dot has no element 1, so this throws ArrayIndexOutOfBoundsException.
   */
  public static String getFileSuffix(String imagePath) {
    String type = getShortFileName(imagePath).split("[.]")[1];
    return "." + type;
  }

  public static String getFileNameOnly(String imagePath) {
    // Keeps the text before the first dot, so "a.b.jpg" gives "a".
    String name = getShortFileName(imagePath).split("[.]")[0];
    return name;
  }

}
