/*
 * Shows one image full screen with pinch zoom, loading it from a local path or, when the file is
 * missing or will not decode, downloading it on a background thread. onCreate reads the intent
 * extras and tries a local decode; otherwise it starts DownloadThread and a progress dialog. The
 * thread posts its result back through mHandler to the main thread, which either shows the decoded
 * bitmap or offers a retry dialog. A long press opens an action sheet that forwards the message or
 * copies the file into the public pictures folder, and onDestroy flags the thread as cancelled and
 * recycles the shown bitmap.
 */
package com.rallano.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.rallano.R;
import com.rallano.base.AbsBaseActivity;
import com.rallano.base.EbnewApplication;
import com.rallano.otherutils.ProgressDlgUtil;
import com.rallano.otherutils.T;
import com.rallano.upyun.UpYunImageUtils;
import com.rallano.util.FileUtils;
import com.rallano.util.MyFileMessageUtils;
import com.rallano.view.ActionSheet;

import java.io.File;
import java.io.IOException;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageBrowserActivity extends AbsBaseActivity implements
		ActionSheet.ActionSheetListener {
	static final String PHOTO_TAP_TOAST_STRING = "Photo Tap! X: %.2f %% Y:%.2f %% ID: %d";
	static final String SCALE_TOAST_STRING = "Scaled to: %.2ff";

	private PhotoViewAttacher mAttacher;

	private Toast mCurrentToast;
	private Matrix mCurrentDisplayMatrix = null;

	private PhotoView mImageView;
	private TextView mCurrMatrixTv;
	private String mFilePath;

	private DownloadThread mDownloadThread;

	private Handler mHandler = new Handler();

	private int mMsgKey = -1;
	private String mTableName = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_browser);
		// The "filePath" extra is required, because new File(null) below throws a
		// NullPointerException.
		mFilePath = getIntent().getStringExtra("filePath");
		// Despite its key, this extra carries an int image type, -1 when absent; the value 1
		// selects the group-space download.
		int imageType = getIntent().getIntExtra("remotePath", -1);
		mMsgKey = getIntent().getIntExtra("MsgKey", -1);
		mTableName = getIntent().getStringExtra("TableName");
		mImageView = (PhotoView) findViewById(R.id.iv_photo);
		mCurrMatrixTv = (TextView) findViewById(R.id.tv_current_matrix);

		//加载图片
		File fileTemp = new File(mFilePath);
		// A file that exists but decodes to null is downloaded again, exactly like a missing file.
		if (fileTemp.exists()) {
			Bitmap bitmap = decodeFile(mFilePath);
			if (bitmap != null) {
				mImageView.setImageBitmap(bitmap);
			} else {
				// isGroupchatImage must be set before start(), because run() reads it on the new
				// thread.
				mDownloadThread = new DownloadThread(mFilePath, imageType);
				if (imageType == 1) {
					mDownloadThread.isGroupchatImage = true;
				}
				mDownloadThread.start();
				ProgressDlgUtil.showProgressDlg("正在下载图片，请稍后...", this,
						true, 3600000L);
			}
		} else {
			mDownloadThread = new DownloadThread(mFilePath, imageType);
			if (imageType == 1) {
				mDownloadThread.isGroupchatImage = true;
			}
			mDownloadThread.start();
			ProgressDlgUtil.showProgressDlg("正在下载图片，请稍后...", this, true,
					3600000L);
		}

		mAttacher = new PhotoViewAttacher(mImageView);

		mAttacher
				.setOnMatrixChangeListener(new MatrixChangeListener());

		mAttacher.setOnPhotoTapListener(new PhotoTapListener());

		mAttacher.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// The theme is set before the sheet is built so that the ActionSheet picks up the
				// ActionSheetStyleIOS7 style.
				setTheme(R.style.ActionSheetStyleIOS7);
				showActionSheet();
				return false;
			}
		});

	}

	private class PhotoTapListener implements PhotoViewAttacher.OnPhotoTapListener {

		@Override
		public void onPhotoTap(View view, float x, float y) {
			float xPercentage = x * 100f;
			float yPercentage = y * 100f;
		}
	}

	private class MatrixChangeListener implements PhotoViewAttacher.OnMatrixChangedListener {

		@Override
		public void onMatrixChanged(RectF rect) {
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	public void showActionSheet() {
		ActionSheet
				.createBuilder(this, getSupportFragmentManager())
				.setCancelButtonTitle("取消")
				.setOtherButtonTitles("转发", "保存到相册")
				.setCancelableOnTouchOutside(true).setListener(this).show();
	}

	@Override
	public void onDestroy() {
		// cancelDownload only raises a flag and does not interrupt a transfer in progress. Once
		// the transfer ends, run() sees the flag and skips touching the destroyed views.
		if (mDownloadThread != null) {
			mDownloadThread.cancelDownload();
		}
		mAttacher.cleanup();
		// When no BitmapDrawable is shown yet, for example while still downloading, the cast or
		// null access throws, and the catch swallows it.
		try {
			Drawable drawble = mImageView.getDrawable();
			BitmapDrawable bitmapDrawable = ((BitmapDrawable) drawble);
			bitmapDrawable.getBitmap().recycle();
		} catch (Exception e) {

		}
		super.onDestroy();
	}

	class DownloadThread extends Thread {

		private String url = "";
		boolean isGroupchatImage = false;
		/**
		 * This is volatile so that the write from the main thread in cancelDownload is visible to
		 * the download thread.
		 */
		private volatile boolean isCancel = false;

		private int imageType;

		DownloadThread(String url, int imageType) {
			this.url = url;
			this.imageType = imageType;

		}

		void cancelDownload() {
			isCancel = true;

		}

		@Override
		public void run() {

			// The download blocks to completion, so the cancel flag is checked only after it
			// returns.
			boolean status = downloadImage(url);
			try {
				// After cancellation, a downloaded file that cannot be decoded is deleted. This
				// keeps a broken image from being reused on a later open and triggers a fresh
				// download instead.
				if (isCancel) {
					File localFile = getLocalFile(url);
					if (localFile.exists()) {
						Bitmap bitmap = decodeFile(localFile.getAbsolutePath());
						if (bitmap == null) {
							localFile.delete();
						}
					}
				} else if (status) {

					// mHandler was created on the main thread with the activity, so these
					// runnables run where the views may be touched.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							Bitmap bitmap = decodeFile(mFilePath);
							mImageView.setImageBitmap(bitmap);
							ProgressDlgUtil.stopProgressDlg();
						}
					});
				} else {

					mHandler.post(new Runnable() {
						@Override
						public void run() {
							showRedownloadMessageDialog(imageType);
							ProgressDlgUtil.stopProgressDlg();
						}
					});
				}
			} catch (Exception e) {
			}
		}

		/**
		 * Returns false on an IOException; otherwise it returns whatever the UpYun call reports.
		 */
		private boolean downloadImage(String fileUrl) {
			boolean status = false;
			String shortFileName = MyFileMessageUtils
					.getShortFileName(fileUrl);

			File localFile = getLocalFile(fileUrl);
			try {
				if (isGroupchatImage) {
					status = UpYunImageUtils.downloadGroupSpace(shortFileName,
							localFile);
				} else {
					status = UpYunImageUtils.download(shortFileName, localFile);
				}

			} catch (IOException e) {
				e.printStackTrace();
			}

			return status;
		}

		/**
		 * Maps the url to a path through getShortFileName and getImagePath. downloadImage and the
		 * cancel cleanup both use this mapping, so they refer to the same file.
		 */
		private File getLocalFile(String fileUrl) {
			String shortFileName = MyFileMessageUtils
					.getShortFileName(fileUrl);
			String fillPath = MyFileMessageUtils.getImagePath(shortFileName);
			File localFile = new File(fillPath);
			return localFile;

		}
	}

	/**
	 * Decodes in two passes: bounds only, then pixels with a subsample picked from the longer
	 * side. For example, a 4000x3000 image on a 1080x1920 screen is compared by width, giving
	 * 4000/1080 = 3, which BitmapFactory rounds down to a power of two, namely 2. A square image
	 * takes the height branch. The method returns null when the file cannot be decoded.
	 */
	private Bitmap decodeFile(String filePath) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, opt);

		int picWidth = opt.outWidth;
		int picHeight = opt.outHeight;
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		@SuppressWarnings("deprecation")
		int screenWidth = display.getWidth();
		@SuppressWarnings("deprecation")
		int screenHeight = display.getHeight();
		opt.inSampleSize = 1;
		//根据屏大小计算
		if (picWidth > picHeight) {
			if (picWidth > screenWidth)
				opt.inSampleSize = picWidth / screenWidth;
		} else {
			if (picHeight > screenHeight)
				opt.inSampleSize = picHeight / screenHeight;
		}
		opt.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, opt);
	}

	/**
	 * Cancelling the previous toast keeps rapid calls from queueing up messages.
	 */
	private void showToast(CharSequence text) {
		if (null != mCurrentToast) {
			mCurrentToast.cancel();
		}

		mCurrentToast = Toast.makeText(ImageBrowserActivity.this, text,
				Toast.LENGTH_SHORT);
		mCurrentToast.show();
	}

	/**
	 * The dialog cannot be cancelled, so the user must either retry or leave the activity. A retry
	 * replaces mDownloadThread, so onDestroy cancels the newest thread.
	 */
	private void showRedownloadMessageDialog(final int imageType) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setTitle("提示！");
		builder.setMessage("图片下载失败，请稍后再试！");
		builder.setPositiveButton("重新下载", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				mDownloadThread = new DownloadThread(mFilePath, imageType);
				if (imageType == 1) {
					mDownloadThread.isGroupchatImage = true;
				}
				mDownloadThread.start();
				ProgressDlgUtil.showProgressDlg("正在下载图片，请稍后...",
						ImageBrowserActivity.this, true, 3600000L);
				dialog.dismiss();

			}
		});
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				ImageBrowserActivity.this.finish();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
		actionSheet.dismiss();
	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, final int index) {
		// The indexes follow the order given to setOtherButtonTitles: 0 forwards the message and 1
		// saves the image.
		switch (index) {
		case 0:
			forwardMsg();
			break;
		case 1:
			saveToAlbum();
			break;
		default:
			break;
		}
	}

	/**
	 * Copies the file into the public Pictures directory under its short name. It then asks the
	 * media scanner to index that path so that gallery apps list the image.
	 */
	private void saveToAlbum() {
		String shortFileName = MyFileMessageUtils.getShortFileName(mFilePath);
		FileUtils.copyFile(mFilePath, Environment.
				getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath() + "/" + shortFileName);
		//添加到扫描
		MediaScannerConnection.scanFile(EbnewApplication.getInstance(),
				new String[] { Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath()
						+ "/" + shortFileName }, null, null);
		T.showShort(ImageBrowserActivity.this, "保存成功");
	}

	/**
	 * Forwards by passing the source message's table name and key rather than the image file
	 * itself.
	 */
	private void forwardMsg() {
		Intent intent = new Intent(ImageBrowserActivity.this,
				InitiateConversationActivity.class);
		intent.putExtra("TableName", mTableName);
		intent.putExtra("MsgKey", mMsgKey);
		ImageBrowserActivity.this.startActivity(intent);
	}

}
