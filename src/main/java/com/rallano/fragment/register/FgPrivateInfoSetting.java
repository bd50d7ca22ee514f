/*
 * Drives the main screen for editing the user's vCard: a list of rows built from the host's input
 * bean, where tapping the first row changes the avatar. The avatar flow goes from an action sheet,
 * to a camera or gallery intent, to a crop intent, and then in onActivityResult the cropped file
 * path becomes headerLocalUri, is uploaded and the list is rebuilt. capturePhotoPath and
 * cropResultPath carry state between launching those intents and handling their results. Upload
 * outcomes arrive through EventBus as UploadFileEvent, which supplies the remote avatar URL. The
 * back button saves through UpdateVcardInterface only when the bean differs from the host's
 * original copy, then finishes the activity.
 */
package com.rallano.fragment.register;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Pair;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.rallano.R;
import com.rallano.activity.PrivateInfoSettingFgActivity;
import com.rallano.adapter.PrivateInfoAdapter;
import com.rallano.base.EbnewApplication;
import com.rallano.bean.Vcard;
import com.rallano.bean.input.UiPrivateSettingModuleInput;
import com.rallano.event.BaseEvent;
import com.rallano.event.UploadFileEvent;
import com.rallano.otherutils.CommonUtils;
import com.rallano.otherutils.L;
import com.rallano.otherutils.PhotoUtils;
import com.rallano.otherutils.T;
import com.rallano.util.EbnewFilePathUtils;
import com.rallano.util.FileUtils;
import com.rallano.util.ImmUtil;
import com.rallano.util.permission.PermissionHandler;
import com.rallano.util.permission.PermissionUtils;
import com.rallano.view.ActionSheet;
import com.rallano.view.TitleView;
import com.rallano.xmpp.setting.UpdateVcardInterface;
import com.rallano.xmpp.setting.UploadingFileInterface;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.List;

/**
 * 个人VCard设置
 */
public class FgPrivateInfoSetting extends Fragment implements ActionSheet.ActionSheetListener {

	private TitleView mTitle;
	
	private FragmentActivity mActivity;
	
	private View mParent;
	
	private UiPrivateSettingModuleInput mInput;
	
	private ListView lvInfo;
	
	private PrivateInfoAdapter mAdapter;
	/**
	 * Holds the callback between requestPermissions and onRequestPermissionsResult; a newer
	 * request replaces it, so only one pending request is tracked.
	 */
	private PermissionHandler mHandler;
	// 照片选择、照相相关
	//照相的保存路径
	private File capturePhotoPath;
	//裁取后的图片保存路径
	private File cropResultPath;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registering in onCreate and unregistering in onDestroy keeps upload events delivered for
		// the fragment's whole life, including while it is not in the foreground.
		EventBus.getDefault().register((Object)this);
	}
		
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister((Object)this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// mActivity and mParent are assigned in onActivityCreated, which runs before onResume.
		ImmUtil.hideImm(mActivity, mParent);
	}
	
	/**
	 * EventBus delivers every posted BaseEvent here on the main thread; only UploadFileEvent is
	 * acted on.
	 */
	public void onEventMainThread(BaseEvent event) {
		if (event instanceof UploadFileEvent) {
			UploadFileEvent uploadFileEvent = (UploadFileEvent) event;
			if (uploadFileEvent.isSuccess) {
				// 上传成功后记录服务器返回的头像地址
				mInput.headerRemoteUri = ((UploadFileEvent) event).url;
				// 得到其他附件服务地址之后，将图片保存到本地 功能：使选择好后不用再下载一次图片
				String headerTmpPath = EbnewFilePathUtils.get().getAvatarCachePath() + "/headerImg.jpg";
				String myUserName = EbnewApplication.getInstance().getCurrUserJid();
				String headerFilePath = PhotoUtils.getHeaderFileFullName(mInput.headerRemoteUri, myUserName);
				FileUtils.copyFile(headerTmpPath, headerFilePath);
			}else {
				// On failure only a toast is shown; headerLocalUri keeps the path set when the
				// crop finished.
				T.showShort(getActivity(), uploadFileEvent.errorMsg);
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.layout_private_info_main, container, false);
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		mParent = getView();
		mActivity = getActivity();
		mInput = ((PrivateInfoSettingFgActivity)mActivity).getInputBean();

		// 标题栏相关
		mTitle = (TitleView) mParent.findViewById(R.id.titleView);
		
		mTitle.setLeftButton(new TitleView.OnLeftButtonClickListener() {

			@Override
			public void onClick(View button) {
				// 信息有修改才予以保存
				if (mInput.isChanged(((PrivateInfoSettingFgActivity)mActivity).getInputBeanOrigin())) {
					savePrivateInfo();
				}
				mActivity.finish();
			}
		});
		
		// 给ListView设置数据
		lvInfo = (ListView) mParent.findViewById(R.id.lv_info);
		// dataAdapter turns the bean into label/value pairs; updateUI calls it again to rebuild
		// the rows after the bean changes.
		List<Pair<String, String>> list = PrivateInfoAdapter.dataAdapter(mInput);
		mAdapter = new PrivateInfoAdapter(mActivity, list);
		lvInfo.setAdapter(mAdapter);
		lvInfo.setOnItemClickListener(new MyOnItemClickListener());
	}
	
	/**
	 * 更新VCard
	 */
	public void updateVCardInfo() {
		
		// 信息有修改才予以保存
		if (mInput.isChanged(((PrivateInfoSettingFgActivity)mActivity).getInputBeanOrigin())) {
			savePrivateInfo();
		}
	}
	
	/**
	 * 保存个人信息
	 */
	private void savePrivateInfo() {

		// refreshUser copies the bean's values into the application-wide myUser Vcard, and that
		// same object is then sent by updateVCardExXI.
		Vcard user = EbnewApplication.getInstance().myUser;
		mInput.refreshUser(user);

		UpdateVcardInterface updateVcardInterface = new UpdateVcardInterface();
		updateVcardInterface.updateVCardExXI(user);
	}

	/**
	 * 获取fragment编号
	 */
	private int getFragmentNumber(final int position) {
		
		// Maps list positions to sub-screen numbers, such as position 3 giving 2 and position 7
		// giving 6; positions 0 and 2 and any other value keep -1.
		int number = -1;
		
		switch (position) {
		case 1:
			number = 1;
			break;
		case 3:
			number = 2;
			break;
		case 4:
			number = 3;
			break;
		case 5:
			number = 4;
			break;
		case 6:
			number = 5;
			break;
		case 7:
			number = 6;
			break;
		default:
			break;
		}
		
		return number;
	}

	/** 点击头像 */
	private void onHeaderClick() {
		// The action-sheet style is applied to the activity theme before the sheet is built.
		mActivity.setTheme(R.style.ActionSheetStyleIOS7);
		showActionSheet();
	}
		
	// =============================照相、选择照片================================
	@SuppressLint("NewApi")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed result is only logged; capturePhotoPath and cropResultPath keep
		// their previous values.
		if (resultCode == Activity.RESULT_OK) {
			try {
				switch (requestCode) {
				// 拍照后返回
				case PhotoUtils.CAMERA_REQUEST_CODE:
					// If external storage exists and no Intent came back, the photo is expected at
					// capturePhotoPath. It goes to cropping, and cropResultPath is kept for the
					// CUTPHOTOREQUESTCODE result.
					if (CommonUtils.isExitsSdcard() && data == null) {
						if (capturePhotoPath != null) {
							//剪切照片
							cropResultPath = PhotoUtils.cropPhoto(mActivity, capturePhotoPath, null);
						}
						return;
					}
					// Here the camera returned its image as the "data" extra bitmap, which is
					// handed to getCutPhoto for cutting.
					Bitmap capturePhotoBitmap = data.getParcelableExtra("data");
					//裁取略缩图
					PhotoUtils.getCutPhoto(mActivity, null, capturePhotoBitmap);
					break;
				// 剪切图片后返回
				case PhotoUtils.CUTPHOTOREQUESTCODE:
					
					// This relies on cropResultPath set by the CAMERA_REQUEST_CODE or PICK_REQUEST_CODE
					// branch. If it is null, nothing is stored or uploaded.
					if (CommonUtils.isExitsSdcard()) {
						if (cropResultPath != null) {
							//把裁剪后生成的本地图片文件路径放进输入bean对象中
							mInput.headerLocalUri = cropResultPath.getAbsolutePath();
							//上传图片
							uploadPic();
							//更新UI
							updateUI();
						}
					} else {
						// Without external storage the crop result comes back as a bitmap extra;
						// it is written to headerImg.jpg in the cache directory and recycled
						// afterwards, so only the file is used from here on.
						Bitmap bitmap = data.getParcelableExtra("data");
						String headerFileName = mActivity.getCacheDir().getAbsolutePath() + "/headerImg.jpg";
						PhotoUtils.bitmap2Disk(bitmap, headerFileName);
						bitmap.recycle();
						//把裁剪后生成的本地图片文件路径放进输入bean对象中
						mInput.headerLocalUri = headerFileName;
						//上传图片
						uploadPic();
						//更新UI
						updateUI();
					}
					break;
				// 图库图片返回后
				case PhotoUtils.PICK_REQUEST_CODE:
					// The gallery result is not used directly. Its URI is sent to cropping, and
					// the finished crop comes back as request CUTPHOTOREQUESTCODE.
					cropResultPath = PhotoUtils.cropPhoto(mActivity, data.getData(), null);
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				L.e("RegisteredActivity->onActivityResult->resultCode != RESULT_OK或data == null");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取图片
	 * 
	 * @param filePath
	 */
	private Bitmap decodeFile(String filePath) {
		// Decode image size
		BitmapFactory.Options o = new BitmapFactory.Options();
		// The first decode only fills outWidth and outHeight without allocating pixels, so the
		// scale can be chosen before the real decode.
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, o);

		// Find the correct scale value.
		int width_tmp = o.outWidth, height_tmp = o.outHeight;
		WindowManager wm = mActivity.getWindowManager();
		@SuppressWarnings("deprecation")
		Display display = wm.getDefaultDisplay();
		@SuppressWarnings("deprecation")
		int screenWidth = display.getWidth();
		@SuppressWarnings("deprecation")
		int screenHeight = display.getHeight();

		// The longer side is compared with the matching screen side, using integer division: a
		// 3000x2000 image on a 1080-wide screen gives 3000/1080 = 2; an image smaller than the
		// screen keeps scale 1.
		int scale = 1;
		if (width_tmp > height_tmp) {
			if (width_tmp > screenWidth) {
				scale = width_tmp / screenWidth;
			}
		} else {
			if (height_tmp > screenHeight) {
				scale = height_tmp / screenHeight;
			}
		}

		// Decode with inSampleSize
		o.inJustDecodeBounds = false;
		o.inSampleSize = scale;
		return BitmapFactory.decodeFile(filePath, o);
	}

	/**
	 *更新UI
	 */
	public void updateUI() {
		// The list is rebuilt from the bean instead of edited in place, so the header row picks up
		// the new headerLocalUri.
		List<Pair<String, String>> list = PrivateInfoAdapter.dataAdapter(mInput);
		mAdapter.setList(list);
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 上传图片
	 */
	private void uploadPic() {
		UploadingFileInterface uploadingFileInterface = new UploadingFileInterface();
		// No result is read here; headerRemoteUri is set only when an UploadFileEvent reaches
		// onEventMainThread.
		uploadingFileInterface.uploadingFileExXI(mInput.headerLocalUri, "Pic");
	}
	
	// ======================================ActionSheet========================================
	
	public void showActionSheet() {
		
		// 避面短时间内重复弹出
		List<Fragment> fragmentList = mActivity.getSupportFragmentManager().getFragments();
		
		// Fragment容器中的size大于0才进行判断
		if (fragmentList != null && fragmentList.size() > 0) {
			
			int size = fragmentList.size();
			Fragment lastFragment = fragmentList.get(size - 1);
			
			if (lastFragment != null
					&& "actionSheet".equals(lastFragment.getTag())) {
				return;
			}
		}
		
		ActionSheet.createBuilder(mActivity, mActivity.getSupportFragmentManager())
				.setCancelButtonTitle("取消")
				.setOtherButtonTitles("拍照", "相册")
				.setCancelableOnTouchOutside(true)
				.setListener(this)
				.setTag("actionSheet")
				.show();
	}


	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancle) {

	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		// Index 0 is the first "other" button, the camera; capturePhotoPath is assigned only after
		// both permissions are granted, which may be later, from onRequestPermissionsResult.
		if (index == 0) {// 拍照
			requestPermission(new String[]{Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionHandler() {
				@Override
				public void onGranted() {
					capturePhotoPath = new PhotoUtils().intentCapture(getActivity());
				}
			});
		} else {// 相册
			// Picking from the gallery starts without a permission request; its result comes back
			// as PICK_REQUEST_CODE.
			PhotoUtils.getPickPhoto(mActivity);
		}
	}
	// =============================================================================================================
	/**
	 * 私有信息条目点击监听
	 */
	private class MyOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			
			// 如果点击第一条，设置头像
			if (position == 0) {
				onHeaderClick();
			}
			
		}

	}

	protected void requestPermission(String[] permissions, PermissionHandler handler) {
		// When permissions are already held the callback runs at once; otherwise the handler is
		// kept and the system dialog is shown with request code 1, which the result method does
		// not check.
		if (PermissionUtils.hasSelfPermissions(this.getActivity(), permissions)) {
			handler.onGranted();
		} else {
			mHandler = handler;
			requestPermissions(permissions, 1);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// mHandler is null unless requestPermission had to ask the system, so other permission
		// results are ignored.
		if (mHandler != null) {
			if (PermissionUtils.verifyPermissions(grantResults)) {
				mHandler.onGranted();
			} else {
				// If the user denied and no rationale may be shown, this is treated as "never ask
				// again"; the toast appears only when the handler's onNeverAsk returns false.
				if (!PermissionUtils.shouldShowRequestPermissionRationale(this.getActivity(), permissions)) {
					// 权限被拒绝且已勾选不再询问,未自行处理时提示用户到设置中开启权限
					if (!mHandler.onNeverAsk()) {
						Toast.makeText(this.getActivity(), "权限已被拒绝,请在设置-应用-权限中打开", Toast.LENGTH_SHORT).show();
					}
				} else {
					// 用户拒绝权限请求
					mHandler.onDenied();
				}
			}
		}
	}
	// =============================================================================================================
}
