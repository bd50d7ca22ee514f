/*
 * Loads, saves and reshapes photos, mostly user avatars. fillPic and noNetFillPic show an avatar
 * from the local cache file named by getHeaderFileFullName. When that file is missing and a URL is
 * given, fillPic downloads it first, and the image is drawn through getRoundPhoto. The camera,
 * gallery and crop helpers only launch system activities with CAMERA_REQUEST_CODE,
 * PICK_REQUEST_CODE or CUTPHOTOREQUESTCODE, so the caller must read results in onActivityResult.
 * The compress, thumbnail, EXIF and rotate helpers work on bitmaps and files, and several of them
 * recycle the bitmap they are given.
 */
package com.rallano.otherutils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;

import com.rallano.R;
import com.rallano.base.EbnewApplication;
import com.rallano.event.DownloadAvatarSuccessEvent;
import com.rallano.httputils.HttpTools;
import com.rallano.util.EbnewFilePathUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

@SuppressWarnings("deprecation")
public class PhotoUtils {
	/**
	 * Usernames whose avatar download is in flight, mapped to the URL being fetched. fillPic skips
	 * a URL already present as a value, and each download callback removes its entry, so one URL
	 * is fetched once at a time.
	 */
	public static ConcurrentHashMap<String, String> photoCache = new ConcurrentHashMap<String, String>();

	/**
	 * Request codes passed to startActivityForResult; callers compare them in onActivityResult to
	 * tell camera, crop and gallery results apart.
	 */
	public final static int CAMERA_REQUEST_CODE = 111;
	public final static int CUTPHOTOREQUESTCODE = 222;
	public final static int PICK_REQUEST_CODE = 333;

	/**
	 * 需要和服务器约定生成图片文件名的规则。
	 * 
	 * @param url
	 *            图片地址
	 * @param username
	 *            所属用户 (传入的username格式应为: 用户名@域)
	 * @return username.jpg
	 */
	public static String generateHeaderFileName(String url, String username) {
		// The url is ignored. Only the part of username before the first '@' is kept, so
		// "alice@host" gives "alice.jpg", and a name without '@' is used whole. username must not
		// be null.
		return username.split("@")[0] + ".jpg";
	}

	public static String getHeaderFileFullName(String url, String username) {
		// The file name is appended straight to the cache directory string, with no separator
		// added between them.
		return EbnewFilePathUtils.get().getAvatarCachePath()+ generateHeaderFileName(url, username);
	}
	
	/**
	 * 无网络加载图片，此时只能加载本地已缓存的图片不能从网上下载
	 * 
	 * @param view
	 * @param url
	 * @param username
	 * @param defaultImage
	 */
	public static void noNetFillPic(View view, String url, String username,
			int defaultImage) {
		// With no URL the default resource is shown. With a URL, only an existing non-empty cached
		// file is used; otherwise the view is left unchanged, since nothing may be downloaded
		// here.
		if (TextUtils.isEmpty(url)) {
			view.setBackgroundResource(defaultImage);
		} else {
			String path = getHeaderFileFullName(url, username);
			File file = new File(path);
			if (file.isFile() && file.exists() && file.length() != 0) {
				view.setBackgroundDrawable(PhotoUtils.getRoundPhoto(path,defaultImage, 8));
			} 
		}
	}

	/**
	 * 根据 xUtils 加载图片
	 * 
	 * @param view
	 * @param url
	 * @param username
	 * @param defaultImage
	 */
	public static void fillPic(final View view, final String url,
			final String username, final int defaultImage) { 

		// The local cache is checked before the URL, so a cached avatar is shown even when url is
		// empty.
		String path = getHeaderFileFullName(url, username);
		final File file = new File(path);
		if (file.isFile() && file.exists() && file.length() != 0) {

			view.setBackgroundDrawable(PhotoUtils.getRoundPhoto(path, defaultImage, 8));
		} else {
			if (TextUtils.isEmpty(url)) {
				view.setBackgroundResource(defaultImage);
			} else {
				// Prevents duplicate downloads: if another call is already fetching this URL, this
				// call returns without touching the view.
				if (!photoCache.containsValue(url)) {
					photoCache.put(username, url);
					HttpTools.download(url, path, new RequestCallBack<File>() {
								
								@Override
								public void onSuccess(ResponseInfo<File> responseInfo) {
									// Calling fillPic again now finds the downloaded file and
									// takes the cached branch, which sets the rounded drawable.
									fillPic(view, url, username, defaultImage);
									// Notifies observers of the per-user chat header URI. It is
									// keyed by the same name part before '@' that names the cache
									// file.
									EbnewApplication
											.getInstance()
											.getContentResolver()
											.notifyChange(Uri
													.parse("content://ebnew/chatheader/"
															+ username
																	.split("@")[0]),
													null); 
									// Removing the entry lets a later call download this URL
									// again.
									photoCache.remove(username);
									
									DownloadAvatarSuccessEvent avatarEvent = new DownloadAvatarSuccessEvent();
									EventBus.getDefault().post(avatarEvent);
								}
								
								@Override
								public void onFailure(HttpException error,
										String msg) {
									L.e("下载头像失败error:" + error + ",msg:"
											+ msg + ",path:" + file.getAbsolutePath());
									L.e(url);
									photoCache.remove(username);

									view.setBackgroundResource(defaultImage);
								}
							}); 
				}
			}
		}

	}

	/**
	 * 保存图片到本地
	 * 
	 * @param bitmap
	 * @param path
	 *            带扩展名的文件路径
	 */
	public static void bitmap2Disk(Bitmap bitmap, String path) {
		// Replaces any existing file with a JPEG at quality 100. Errors are only printed, so the
		// caller gets no result telling it whether the write worked.
		File f = new File(path);
		FileOutputStream out = null; 
		try {
			if (f.exists()) {
				f.delete();
			}
			f.createNewFile();
			out = new FileOutputStream(f);
			boolean isSucess = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			if(isSucess) {
				L.e("压缩到流成功");
			}else {
				L.e("压缩到流失败"); 
			}
			out.flush();
		} catch (Exception e) {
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

	/**
	 * 保存图片到本地
	 * 
	 * @param bytes
	 * @param path
	 *            带扩展名的文件路径
	 */
	public static void bitmap2Disk(byte[] bytes, String path) {
		// Same replace-then-write sequence as the Bitmap overload, but the bytes are written as
		// given, with no encoding.
		File f = new File(path);
		FileOutputStream out = null;
		try {

			if (f.exists()) {
				f.delete();
			}
			f.createNewFile();
			out = new FileOutputStream(f);
			out.write(bytes);
			out.flush();
		} catch (Exception e) {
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

	/**
	 * Retrives the Picture path from uri
	 * 
	 * @param uri
	 * @return picturePath or NULL in case of invalid URI
	 */
	public static String getPathFromUri(Uri uri) {
		// Reads the MediaStore DATA column of the first row. Returns null when the query gives no
		// cursor, or when the path is empty or the literal text "null". A missing DATA column
		// makes getColumnIndexOrThrow throw, and the finally block still closes the cursor.
		String result = null;
		Cursor c = EbnewApplication
				.getInstance()
				.getContentResolver()
				.query(uri, null, null, null, null);
		if (c != null) {
			try {
				c.moveToFirst();
				final int column_index = c.getColumnIndexOrThrow(Media.DATA);
				c.moveToFirst();
				String picturePath = c.getString(column_index);
				if (!TextUtils.isEmpty(picturePath) && !picturePath.equals("null")) {
					result = picturePath;
				}
			} finally {
				c.close();
			}
		}
		return result;
	}

	/**
	 * This function facilitates to get the photo's path from Gallery application
	 * instance of intent.
	 * 
	 * 
	 * @param activity
	 */
	public static void getPickPhoto(final Activity activity) {
		// The chosen image's content URI comes back in the result intent under PICK_REQUEST_CODE,
		// and getPathFromUri can turn it into a file path.
		Intent i = new Intent(Intent.ACTION_PICK,Media.EXTERNAL_CONTENT_URI);
		activity.startActivityForResult(i, PICK_REQUEST_CODE);
	}

	/**
	 * this function facilitates the user to get camera photo path
	 * 获取照片路径，默认将照片保存在sd卡的根目录
	 * 
	 * @param activity
	 */
	public static void getCameraPhoto(Activity activity) {
		// Uses one fixed file name at the external storage root, so every capture through this
		// overload targets the same path.
		getCameraPhoto(activity, Environment.getExternalStorageDirectory().getAbsolutePath() + "/headerImg.jpg");
	}

	/**
	 * this function facilitates the user to get camera photo path
	 * 获取照片路径，并保存在指定位置
	 *
	 * @param activity
	 * @param filePath 照片存放的路径
	 */
	public static void getCameraPhoto(Activity activity, String filePath) {
		// The camera is opened only to test that it can be used, then released at once so the
		// camera app can take it. If it cannot be opened, getCameraInstance shows a toast and
		// nothing is launched.
		Camera c = getCameraInstance();
		if (c != null) {
			c.release();
			Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// With external storage present, a MediaStore row pointing at filePath is inserted and
			// its URI is passed as EXTRA_OUTPUT, so the full image is written there. Without it no
			// output is set and the camera app returns its own result.
			if(CommonUtils.isExitsSdcard()){
				ContentValues values = new ContentValues(1);
				values.put(Media.DATA, filePath);
				Uri imageUri = activity.getContentResolver()
						.insert(Media.EXTERNAL_CONTENT_URI, values);
				takePictureIntent.putExtra("outputFormat", "JPEG");
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			}

			activity.startActivityForResult(takePictureIntent,CAMERA_REQUEST_CODE);
		}
	}
	/**
	 * The UUID gives a unique prefix. createTempFile adds more characters and ".jpg", and creates
	 * the empty file in the app's external pictures directory.
	 */
	private  File createImageFile(Context context) throws IOException {
		// Create an image file name
		UUID uuid =  UUID.randomUUID();
		String imageFileName = "JPEG_" + uuid.toString();
		File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		return File.createTempFile(imageFileName,".jpg", storageDir);
	}

	/**
	 * Unlike the other helpers, this is an instance method. It returns the file the camera app
	 * will write to, so the caller can keep it for onActivityResult. It returns null, and launches
	 * nothing, when no app handles the capture intent or the file cannot be created.
	 */
	public  File intentCapture(Activity activity) {
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Ensure that there's a camera activity to handle the intent
		if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
			// Create the File where the photo should go
			File photoFile = null;
			try {
				photoFile = createImageFile(activity);
			} catch (IOException ex) {
			}
			// Continue only if the File was successfully created
			if (photoFile != null) {
				// The file is shared through a FileProvider URI. The authority string resource
				// must match the provider declared in the manifest, or getUriForFile throws.
				Uri photoURI = FileProvider.getUriForFile(activity,activity.getResources().getString(R.string.file_provider_authority), photoFile);
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
				activity.startActivityForResult(takePictureIntent,CAMERA_REQUEST_CODE);
				return photoFile;
			}
		}
		return null;
	}
	
	/**
	 * This is function to make thumbnail from path and will be used in place of
	 * thumbnail size.
	 * 
	 * @param imagePath
	 * 
	 * @param thumbnailImagePath
	 * 
	 * @return void
	 */
	public static void makeThumbnail(String imagePath,String thumbnailImagePath) {

		// The thumbnail is limited to a longer edge of 282 px and compressed to at most 64 KB. For
		// example, 1000x500 becomes 282 wide and (int)(282/1000*500) = 141 high, while 200x150 is
		// kept as is. imagePath must point to an image that decodes.
		int thumbQuality = 64;
		Bitmap bitmapImage = BitmapFactory.decodeFile(imagePath);
		
		int imageWidth = bitmapImage.getWidth();
		int imageHeight = bitmapImage.getHeight();
		
		int poorOneBorder = imageWidth > imageHeight ? imageWidth : imageHeight;
		int standardLenth = 282;
		// 长边超过标准长度时按比例缩小
		if (poorOneBorder > standardLenth && poorOneBorder == imageWidth) {
			Bitmap result = ThumbnailUtils.extractThumbnail(bitmapImage,	standardLenth, (int) ((double) standardLenth / imageWidth * imageHeight));
			// The source is recycled once the scaled copy exists. bitmapImage then refers to the
			// copy, which is itself recycled after saving.
			bitmapImage.recycle();
			bitmapImage = result;
		} else if (poorOneBorder > standardLenth && poorOneBorder == imageHeight) {
			Bitmap result = ThumbnailUtils.extractThumbnail(bitmapImage,	(int) ((double) standardLenth / imageHeight * imageWidth), standardLenth);
			bitmapImage.recycle();
			bitmapImage = result;
		}
		compressImageAndSave2Disk(bitmapImage, thumbQuality,thumbnailImagePath);
		bitmapImage.recycle();
	}

	/**
	 * Opening the camera can throw when it is in use or permission is missing, and the caller then
	 * gets null after a toast. A caller that gets a Camera must release it.
	 */
	public static Camera getCameraInstance() {
		Camera c = null;
		try {
			c = Camera.open(); // attempt to get a Camera instance
		} catch (Exception e) {
			T.show(EbnewApplication.getInstance(), "没有相机权限，请授权并重试",0);
		}
		return c; // returns null if camera is unavailable
	}

	/**
	 * @param photoPath
	 * @param defaultImage 默认图片
	 * @param roundPx 需要传入圆角，如 8
	 */
	public static Drawable getRoundPhoto(String photoPath, int defaultImage,
			float roundPx) {

		Bitmap bitmap = null;

		try {
			bitmap = BitmapFactory.decodeFile(photoPath);
		} catch (Exception e) {
		}

		// A file that cannot be decoded is deleted and the default resource is returned, so a
		// later fillPic call finds no cached file and fetches it again.
		if (bitmap == null) {
			new File(photoPath).delete();

			return EbnewApplication.getInstance().getResources()
					.getDrawable(defaultImage);
		} else {

			// Masking: the rounded rectangle is drawn first, then SRC_IN keeps the photo's pixels
			// only where that shape is opaque. A roundPx of 0 uses half the width as the radius,
			// which turns a square image into a circle.
			Bitmap roundBM = Bitmap.createBitmap(bitmap.getWidth(),bitmap.getHeight(), Bitmap.Config.ARGB_8888);

			Canvas canvas = new Canvas(roundBM);
			Paint paint = new Paint();
			paint.setAntiAlias(true);// 防止边缘出现锯齿
			RectF rectf = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());// 显示的图片尺寸

			if (roundPx == 0) {
				// 根据显示图片的宽来设置圆角
				canvas.drawRoundRect(rectf, bitmap.getWidth() / 2,bitmap.getWidth() / 2, paint);
			} else {

				canvas.drawRoundRect(rectf, roundPx, roundPx, paint);
			}

			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(bitmap, null, rectf, paint);
			
			// 添加外框
			Bitmap bitmapStrock = Bitmap.createBitmap(roundBM.getWidth()+4, roundBM.getHeight()+4, Bitmap.Config.ARGB_8888);
			// The frame bitmap is 4 px larger each way. A 2 px stroke is drawn in the fixed stroke
			// colour, then the rounded photo is drawn over it with SRC_OVER into the same
			// rectangle. For a 100x100 photo the result is 104x104, and both are drawn into
			// (2,2)-(100,100).
			canvas = new Canvas(bitmapStrock);
			paint.setStyle(Paint.Style.STROKE);// 设置空心
			paint.setColor(Color.parseColor("#D6D6D6"));//设置画笔颜色
			paint.setStrokeWidth(2);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
			RectF rectfStrock = new RectF(2, 2, roundBM.getWidth(), roundBM.getHeight());
			if(roundPx == 0 ){
				canvas.drawRoundRect(rectfStrock,bitmap.getWidth()/2, bitmap.getWidth()/2, paint);
			}else{
				canvas.drawRoundRect(rectfStrock,roundPx, roundPx, paint);
			}
			
			canvas.drawBitmap(roundBM, null, rectfStrock, paint);
			
			// Both intermediate bitmaps are recycled; only bitmapStrock survives, inside the
			// returned drawable.
			bitmap.recycle();
			roundBM.recycle();

			return new BitmapDrawable(bitmapStrock);
		}
	}

	/**
	 * 根据一定的规格进行裁剪 *
	 */
	public static void getCutPhoto(Activity activity, Uri photoPath,Bitmap photoBitmap) {
		// 调用系统的裁剪功能
		Intent intent = new Intent("com.android.camera.action.CROP");
		// With external storage, the crop is written to headerImg.jpg in the avatar cache and no
		// bitmap is returned. Otherwise the bitmap is sent in the intent and the cropped bitmap is
		// asked back in the result data.
		if (CommonUtils.isExitsSdcard()) {
			intent.setDataAndType(photoPath, "image/*");
			
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(EbnewFilePathUtils.get().getAvatarCachePath(), "headerImg.jpg")));
			intent.putExtra("return-data", false);

			
		} else {
			intent.setType("image/*");
			intent.putExtra("data", photoBitmap);
			intent.putExtra("return-data", true);
		}
		// Every crop helper uses a fixed 1:1 box with a 100x100 output.
		intent.putExtra("crop", "true");// 可裁剪
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 100);
		intent.putExtra("outputY", 100);
		activity.startActivityForResult(intent, PhotoUtils.CUTPHOTOREQUESTCODE);
	}

	/**
	 * 根据一定的规格进行裁剪 *
	 *
	 * @return 裁剪结果文件，无sd卡时为null
	 */
	public static File cropPhoto(Activity activity, File file,Bitmap photoBitmap) {
		// 调用系统的裁剪功能
		Intent intent = new Intent("com.android.camera.action.CROP");
		File cropPhotoFile = null;
		if (CommonUtils.isExitsSdcard()) {
			// The output is the current user's avatar cache file; passing a null url works because
			// generateHeaderFileName ignores it. Any old file is deleted first, so a leftover
			// image is not read as the new crop.
			cropPhotoFile = new File(PhotoUtils.getHeaderFileFullName(null, EbnewApplication.getInstance().getCurrUserJid()));
			// The crop activity is given a MediaStore content URI rather than a file URI. That URI
			// is null if the file is neither indexed nor present.
			Uri uri = PhotoUtils.getImageContentUri(activity,file);
			if (cropPhotoFile.exists()) {
				cropPhotoFile.delete();
			}
			intent.setDataAndType(uri, "image/*");
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropPhotoFile));
			intent.putExtra("return-data", false);


		} else {
			intent.setType("image/*");
			intent.putExtra("data", photoBitmap);
			intent.putExtra("return-data", true);
		}
		intent.putExtra("crop", "true");// 可裁剪
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 100);
		intent.putExtra("outputY", 100);
		activity.startActivityForResult(intent, PhotoUtils.CUTPHOTOREQUESTCODE);
		// Returned before the crop runs; the file exists only after a successful result arrives.
		return cropPhotoFile;
	}

	/**
	 * 根据一定的规格进行裁剪 *
	 *
	 * @return 裁剪结果文件，无sd卡时为null
	 */
	public static File cropPhoto(Activity activity, Uri photoPath,Bitmap photoBitmap) {
		// 调用系统的裁剪功能
		Intent intent = new Intent("com.android.camera.action.CROP");
		File cropPhotoFile = null;
		if (CommonUtils.isExitsSdcard()) {
			// Same as the File overload, except that the given URI is used as the crop source
			// directly.
			cropPhotoFile = new File(PhotoUtils.getHeaderFileFullName(null, EbnewApplication.getInstance().getCurrUserJid()));

			if (cropPhotoFile.exists()) {
				if(cropPhotoFile.delete()) {
					cropPhotoFile.delete();
				}
			}
			intent.setDataAndType(photoPath, "image/*");
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropPhotoFile));
			intent.putExtra("return-data", false);


		} else {
			intent.setType("image/*");
			intent.putExtra("data", photoBitmap);
			intent.putExtra("return-data", true);
		}
		intent.putExtra("crop", "true");// 可裁剪
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 100);
		intent.putExtra("outputY", 100);
		activity.startActivityForResult(intent, PhotoUtils.CUTPHOTOREQUESTCODE);
		return cropPhotoFile;
	}
	/**
	 * Convert the image file to its content URI in the media store,
	 * inserting it if it is not yet there
	 *
	 * @param context
	 * @param imageFile
	 * @return uri
	 */
	public static Uri getImageContentUri(Context context, File imageFile) {
		// Looks up the image's row by its DATA path and builds .../images/media/<id> from its _ID.
		// If there is no row but the file exists, a row is inserted. Returns null when neither
		// applies or when an exception is caught.
		String filePath = imageFile.getAbsolutePath();
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ",
				new String[] {filePath}, null);

		Uri uri = null;
		try {
			if (cursor != null && cursor.moveToFirst()) {
				int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
				Uri baseUri = Uri.parse("content://media/external/images/media");
				uri = Uri.withAppendedPath(baseUri, "" + id);

			} else {
				if (imageFile.exists()) {
					ContentValues values = new ContentValues();
					values.put(MediaStore.Images.Media.DATA, filePath);
					uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				}
			}

		}catch (Exception e) {
			e.printStackTrace();
		}finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return uri;
	}
	/**
	 * 质量缩放方式
	 * 
	 * @param image
	 * @param maxSize
	 *            : KB
	 * @return Bitmap
	 */
	public static Bitmap compressImage(Bitmap image, int maxSize) {
		// Re-encodes at falling JPEG quality until the size in whole KB is at most maxSize. The
		// first pass uses 100, then the loop tries 100, 95, 90 and so on. Because of integer
		// division, a limit of 100 accepts up to 103423 bytes (101 × 1024 − 1). Returns a new
		// bitmap decoded from the compressed bytes; the input is not recycled.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		int options = 100;
		while (baos.toByteArray().length / 1024 > maxSize) {
			baos.reset();// 重置baos即清空baos
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);
			options -= 5;// 每次都减少5
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos
				.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片

		try {
			baos.close();
			isBm.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * 压缩和保存在本地
	 *
	 * @param image
	 * @param maxSize
	 *            : KB
	 * @param path 照片存放的路径
	 */
	public static void compressImageAndSave2Disk(Bitmap image, int maxSize,String path) {
		// Same quality loop as compressImage, but the final JPEG bytes go straight to path through
		// bitmap2Disk, with no decoding.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		int options = 100;
		while (baos.toByteArray().length / 1024 > maxSize) {
			baos.reset();// 重置baos即清空baos
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);
			options -= 5;// 每次都减少5
		}
		bitmap2Disk(baos.toByteArray(),path);
		try {
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取图片属性：旋转的角度
	 * @param path 图片绝对路径
	 * @return degree 旋转的角度
	 */
	public static int getBitmapDegree(String path) {
		// Returns 0 for normal, mirrored or unknown orientations, and when the EXIF data cannot be
		// read. Pass the result to rotateBitmapByDegree to turn a decoded photo upright.
		int degree = 0;
		try {
			// 从指定路径下读取图片，并获取其EXIF信息
			ExifInterface exifInterface = new ExifInterface(path);
			// 获取图片的旋转信息
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					degree = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					degree = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					degree = 270;
					break;
				default:
					break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return degree;
	}

	/**
	 * 将图片按照某个角度进行旋转
	 *
	 * @param bm 需要旋转的图片
	 * @param degree 旋转角度
	 * @return 旋转后的图片
	 */
	public static Bitmap rotateBitmapByDegree(Bitmap bm, int degree) {
		Bitmap returnBm = null;
		// For a nonzero degree, a rotated copy is returned and bm is recycled, so callers must not
		// use bm afterwards. For 0 the same object is returned. At 90 or 270 degrees the width and
		// height swap.
		if (degree != 0){
			// 根据旋转角度，生成旋转矩阵
			Matrix matrix = new Matrix();
			matrix.postRotate(degree);
			// 将原始图片按照旋转矩阵进行旋转，并得到新的图片
			returnBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
			if (bm != null && !bm.isRecycled()) {
				bm.recycle();
			}

		}else {
			returnBm = bm;
		}

		return returnBm;
	}

}
