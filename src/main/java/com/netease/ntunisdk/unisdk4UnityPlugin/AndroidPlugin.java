/*
 * Hosts the Unity player as its activity and passes Android lifecycle, intent, configuration,
 * permission and activity-result callbacks on to SdkU3d, the push and M6_LoginManager plugins, the
 * webview plugin and an IFacebookPlugin loaded by reflection. It also runs a photo workflow for
 * Unity. A Setting* method records the target object, callback and file name, then opens the
 * gallery. onActivityResult then either copies the pick and launches a square crop, or scales the
 * full image, and saves a PNG before sending a CommonUtil.ENUM_RESULT name back through
 * UnitySendMessage. The photo fields carry state between those calls, so a new request overwrites
 * the target of a pending one.
 */
package com.netease.ntunisdk.unisdk4UnityPlugin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.android.m6.guestlogin.BaseActivity;
import com.android.m6.guestlogin.M6_LoginManager;
import com.c4mprod.ezcodescanner.camera.CameraActivity;
import com.netease.ntunisdk.base.GamerInterface;
import com.netease.ntunisdk.base.SdkU3d;
import com.netease.push.utils.NotifyMessage;
import com.netease.pushclient.PushManager;
import com.netease.tools.CommonUtil;
import com.netease.tools.VideoPlayer;
import com.onevcat.uniwebview.UniWebViewPlugin;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;

public class AndroidPlugin extends UnityPlayerActivity {
	/**
	 * Application context set in onCreate; __SavePicture reads it for the default save directory,
	 * so it is null until an instance has been created.
	 */
	static Context context = null;
	/**
	 * Stays null when the FacebookPlugin class cannot be loaded; each use checks for null first.
	 */
	IFacebookPlugin facebookPlugin;

	@SuppressLint("Override")
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		// The push manager sees permission results first, then the login SDK, then the SDK. An
		// IllegalArgumentException from the SDK is only printed.
		PushManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
		BaseActivity.handleRuntimePermissionResult(this, requestCode, permissions, grantResults);
		try {
			if (sdkU3d != null) {
				sdkU3d.handleOnRequestPermissionsResult(requestCode, permissions, grantResults);
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Null if SdkU3d.getInst threw in onCreate; each lifecycle forwarder tests it and skips the
	 * SDK then, and an IllegalArgumentException from a handler is printed instead of ending the
	 * callback.
	 */
	private GamerInterface sdkU3d;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept so the Setting* methods can start the gallery pick from this activity.
		m_contextAct = this;
		// 初始化上下文
		context = getApplicationContext();

		try {
			Log.i(TAG, "init SdkU3d");
			// The checked exceptions caught below come from this call, since the advert block
			// handles its own; on any of them sdkU3d stays null.
			sdkU3d = SdkU3d.getInst();

			// 通过反射初始化广告SDK（可选）
			try {
				// The advert SDK is optional: if the class is absent or getInst fails, the error
				// is logged and startup continues.
				Class<?> cAdvertInstance = Class.forName("com.netease.advertSdk.base.AdvertU3d");
				Method cAdvertGetInstMethod = cAdvertInstance.getMethod("getInst");
				cAdvertGetInstMethod.invoke(null);
				Log.i(TAG, "AdvertSdk init success!");
			} catch (Exception ex) {
				Log.i(TAG, "AdvertSdk init fail:" + ex.toString());
			}


		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		// 初始化推送sdk
		Log.i(TAG, "before init channel SDK");
		// 初始化
		PushManager.init(this, new PushManager.PushManagerCallback() {

			@Override
			public void onInitSuccess() {
				// Service start, sound, vibration and repeat protection are switched on only after
				// the push init reports success.
				PushManager.startService();
				PushManager.enableSound(true);
				PushManager.enableVibrate(true);
				PushManager.enableRepeatProtect(true);
			}

			@Override
			public void onInitFailed(String reason) {
				Log.e(TAG, "onInitFailed:" + reason);
			}
		});

		// 通过反射加载可选的Facebook插件
		try {
			// Loaded by name so the app runs without the plugin; any exception is swallowed and
			// facebookPlugin stays null, so onActivityResult and shareToFacebook skip it.
			Class<?> c = Class
					.forName("com.netease.ntunisdk.unisdk4UnityPlugin.FacebookPlugin");
			if (c != null) {
				Method m = c.getMethod("getInst");
				facebookPlugin = (IFacebookPlugin) m.invoke(null);
				facebookPlugin.onCreate(this, savedInstanceState);
			}
		} catch (Exception ex) {

		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		try {
			if (sdkU3d != null) {
				sdkU3d.handleOnNewIntent(intent);
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}

		// A push notification that reopens this activity arrives as an intent; its parsed message
		// is handed to onPushNotification.
		NotifyMessage msg = NotifyMessage.getFrom(intent);
		if (msg != null) {
			onPushNotification(msg);
		}
	}

	// 由通知启动界面的处理
	private void onPushNotification(NotifyMessage msg) {
	}

	// 初始化，使用此接口
	public static void init() {
		// Static entry for Unity: SdkU3d.init runs on the UI thread of the current Unity activity,
		// not on the caller's thread.
		UnityPlayer.currentActivity.runOnUiThread(
				new Runnable() {
					@Override
					public void run() {
						SdkU3d.init();
					}
				}
		);
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			if (sdkU3d != null) {
				sdkU3d.handleOnPause();
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}

		// 生命周期 for webview
		UniWebViewPlugin.Instance().onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			if (sdkU3d != null) {
				sdkU3d.handleOnResume();

				// Video playback resumes only when the SDK instance exists, because this call sits
				// inside the null check.
				VideoPlayer.OnResume();
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}

		// 生命周期 for webview
		UniWebViewPlugin.Instance().onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		try {
			if (sdkU3d != null) {
				sdkU3d.handleOnStart();
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		try {
			if (sdkU3d != null) {
				sdkU3d.handleOnRestart();
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		try {
			if (sdkU3d != null) {
				sdkU3d.handleOnStop();
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Teardown happens only on a real finish: the SDK instance is destroyed and the whole
		// process exits, while a destroy that is not finishing keeps both.
		if (isFinishing()) {
			Log.i(TAG, "application onDestroy");
			SdkU3d.destroyInst();
			System.exit(0);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		try {
			if (sdkU3d != null) {
				sdkU3d.handleOnBackPressed();
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		try {
			if (sdkU3d != null) {
				sdkU3d.handleOnConfigurationChanged(newConfig);
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}

		// 生命周期 for webview
		UniWebViewPlugin.Instance().onConfigurationChanged(newConfig);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// FB >>>
		if (facebookPlugin != null) {
			// Results go first to the IFacebookPlugin, then to the login manager, then to the SDK,
			// and only after that do the photo branches below inspect the same request code.
			facebookPlugin.onActivityResult(requestCode, resultCode, data);
		}
		// <<< FB
		M6_LoginManager.getInstance().onActivityResult(this, requestCode, resultCode, data);

		try {
			if (sdkU3d != null) {
				sdkU3d.handleOnActivityResult(requestCode, resultCode, data);
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}

		boolean bIsPhotoFailed = false;

		// 相片处理
		if (requestCode == CommonUtil.ENUM_RESULT.eResult_Picture.ordinal()) {
			// Request codes are CommonUtil.ENUM_RESULT ordinals: the gallery pick uses
			// eResult_Picture and the crop uses eResult_Success, and these branches tell the two
			// results apart that way. A null data intent, as on a cancelled pick, counts as
			// failure.
			if (data == null) {
				bIsPhotoFailed = true;
			} else {
				// 获取图片uri
				Uri picturePresentUri = data.getData();
				// 检测相册中获取到了指定图片
				if (picturePresentUri != null) {
					// 头像设置
					if (m_SetPicType == 1) {
						// Avatar path: the picked image is copied to m_ImageFileName in the
						// external storage root and handed to the crop activity; its result
						// arrives later in the eResult_Success branch.
						try {
							InputStream inputStream = getContentResolver()
									.openInputStream(picturePresentUri);
							// 保存文件至路径
							File pictureFile = new File(Environment
									.getExternalStorageDirectory(),
									m_ImageFileName);
							FileOutputStream fileOutS = new FileOutputStream(
									pictureFile);

							// The finally closes both streams even when the copy throws; the
							// exception still reaches the outer catch and marks failure.
							try {
								copyStream(inputStream, fileOutS);
							} finally {
								fileOutS.close();
								inputStream.close();
							}

							__PictureScaleHandle(Uri.fromFile(pictureFile));

						} catch (Exception e) {
							bIsPhotoFailed = true;
						}
					} else if (m_SetPicType == 2) // 保存全图
					{
						try {
							Bitmap picture = android.provider.MediaStore.Images.Media
									.getBitmap(this.getContentResolver(),
											picturePresentUri);

							int nWidth = picture.getWidth();
							int nHeight = picture.getHeight();

							float fScale = 1.0f;

							float fMaxWidth = 1024.0f;
							float fMaxHeight = 768.0f;

							float fWidthScale = 0.0f;
							float fHeightScale = 0.0f;

							int nNewWidth = 0;
							int nNewHeight = 0;

							// Each scale is one side divided by its limit, and the larger one
							// decides the fit within 1024x768 while keeping the aspect ratio.
							// Example: 3000x1000 gives 2.93 and 1.30, so width wins and the result
							// is 1024 by (int)(1000/2.93)=341; 2048x1536 gives 2.0 and 2.0, takes
							// the height branch and becomes 1024x768; 800x600 gives 0.78 for both
							// and keeps its size.
							fWidthScale = (float) nWidth / fMaxWidth;
							fHeightScale = (float) nHeight / fMaxHeight;
							if (fWidthScale > fHeightScale) {
								if (fWidthScale > 1.0f) {
									fScale = fWidthScale;

									nNewWidth = (int) fMaxWidth;
									nNewHeight = (int) (nHeight / fScale);
								} else {
									nNewWidth = nWidth;
									nNewHeight = nHeight;
								}
							} else {
								if (fHeightScale > 1.0f) {
									fScale = fHeightScale;

									nNewWidth = (int) (nWidth / fScale);
									nNewHeight = (int) fMaxHeight;
								} else {
									nNewWidth = nWidth;
									nNewHeight = nHeight;
								}
							}

							// The scaled copy is made even when the size is unchanged, so each
							// full image is re-encoded by __SavePicture.
							Bitmap photo;
							// 若图片宽或者高大于目标大小，则进行压缩，否则存储图片原始
							// 创建缩略图
							photo = Bitmap.createScaledBitmap(picture, nNewWidth, nNewHeight, false);

							// 成功保存图片资源
							if (photo != null) {
								try {
									__SavePicture(photo);

									// 发送信息给Unity获得图片
									UnityPlayer.UnitySendMessage(m_UnityObjectName,
											m_UnityFuncName, CommonUtil.ENUM_RESULT.eResult_Success.toString());
								} catch (Exception e) {
									e.printStackTrace();
									bIsPhotoFailed = true;
								}
							}
						} catch (Exception | OutOfMemoryError ex) {
							// Catching OutOfMemoryError lets a very large gallery image turn into
							// a Failed message instead of ending the app.
							bIsPhotoFailed = true;
						}
					}
				} else {
					// No message goes to Unity here, and because the failure flag stays false the
					// result is still forwarded to the webview.
					Log.v("zq_log", "picture uri is null!!");
				}
			}
		}

		// On a failed pick, copy, load or save the result is not forwarded to the webview.
		if (bIsPhotoFailed) {
			UnityPlayer.UnitySendMessage(m_UnityObjectName, m_UnityFuncName,
					CommonUtil.ENUM_RESULT.eResult_Failed.toString());
		} else {

			// 裁剪后的图片
			if (requestCode == CommonUtil.ENUM_RESULT.eResult_Success.ordinal()) {
				if (cropTempFile == "")
					return;

				try {
					BitmapFactory.Options options = new BitmapFactory.Options();
					// The crop activity was asked to write a file instead of returning data, so
					// the image is read back from the recorded temp path.
					Bitmap cropPicBmp = BitmapFactory.decodeFile(cropTempFile, options);
					// 成功保存图片资源
					if (resultCode == RESULT_OK && cropPicBmp != null) {
						try {
							__SavePicture(cropPicBmp);
							// 发送信息给Unity获得图片
							UnityPlayer.UnitySendMessage(m_UnityObjectName, m_UnityFuncName,
									CommonUtil.ENUM_RESULT.eResult_Success.toString());
						} catch (Exception e) {
							e.printStackTrace();
							UnityPlayer.UnitySendMessage(m_UnityObjectName, m_UnityFuncName,
									CommonUtil.ENUM_RESULT.eResult_Failed.toString());
						}

						// The temp crop file is removed after any OK crop that decoded, whether or
						// not the save succeeded.
						File file = new File(cropTempFile);
						if (file != null && file.exists() && file.isFile()) {
							file.delete();
						}

						// Reset only after a completed crop decoded, so a cancelled crop or a failed
						// decode leaves the temp path set.
						cropTempFile = "";
					} else {
						UnityPlayer.UnitySendMessage(m_UnityObjectName, m_UnityFuncName,
								CommonUtil.ENUM_RESULT.eResult_Failed.toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// 生命周期 for webview
			UniWebViewPlugin.Instance().onActivityResult(requestCode, resultCode, data);
		}
	}

	// 载入图片后预览、处理
	private void __PictureScaleHandle(Uri picturePresentUri) {
		// Builds the crop request for the copied picture: a 1:1 crop scaled to 900x900 JPEG,
		// written to tempCrop.jpg in the external storage root.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(picturePresentUri, IMAGE_UNSPECIFIED);

		// 裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		// 输出大小

		intent.putExtra("outputX", 900);
		intent.putExtra("outputY", 900);
		intent.putExtra("scale", true);

		// 不直接返回图片数据，结果写入输出文件
		intent.putExtra("return-data", false);

		File saveFile = new File(Environment.getExternalStorageDirectory(),
				"tempCrop.jpg");

		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(saveFile));

		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

		// Recorded before the start so onActivityResult can decode and then delete the output.
		cropTempFile = saveFile.getPath();

		// Started with the eResult_Success ordinal, which routes the result to the crop branch of
		// onActivityResult.
		startActivityForResult(intent, CommonUtil.ENUM_RESULT.eResult_Success.ordinal());
	}

	// 微客服注册
	public static boolean ntCCRegister(String udid, String gameId,
			String deviceId, String gameName, String macAddress, String ipAddress) {
		return false;
	}

	// 启动微客服客户端
	public static void ntCCStartService(String userId, String token,
			String keyword) {
	}

	// 暂停微客服客户端
	public static void ntCCStopService() {
	}

	public void SettingAvaterFormMobile(String strObjectName,
			String strFuncName, String strFileName) {
		// All three strings are required; if any is null, only log lines are written, no picker
		// opens and no message is sent.
		if (strFileName == null || strObjectName == null
				|| strFuncName == null) {
			CommonUtil.Log(
					"at func [SettingAvaterFormMobile],some string is null!");
			CommonUtil.Log("strObjectName = " + strObjectName);
			CommonUtil.Log("strFuncName = " + strFuncName);
			CommonUtil.Log("strFileName = " + strFileName);
		} else {
			m_UnityObjectName = strObjectName;
			m_UnityFuncName = strFuncName;
			m_ImageFileName = strFileName;
			// Type 1 routes the pick result to the copy-and-crop path.
			m_SetPicType = 1;

			CommonUtil.ENUM_RESULT eResult = CommonUtil.ENUM_RESULT.eResult_Failed;

			// 读取手机存储上的相片
			eResult = CommonUtil.ENUM_RESULT.eResult_Picture;
			Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
			pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,IMAGE_UNSPECIFIED);
			// Unity receives eResult_Picture at once as the picker opens; a Success or Failed
			// message to the same target follows from onActivityResult.
			m_contextAct.startActivityForResult(pickIntent, eResult.ordinal());

			UnityPlayer.UnitySendMessage(m_UnityObjectName, m_UnityFuncName, eResult.toString());
		}
	}

	// 以下为输入路径版头像
	public void SettingAvaterFormMobileNew(String strObjectName, String strFuncName, String strFileName, String strSavePath) {
		// m_UnitySavePath is written only by the two *New methods and never reset here, so a path
		// given here also applies to later calls of the plain methods.
		m_UnitySavePath = strSavePath;
		SettingAvaterFormMobile(strObjectName, strFuncName, strFileName);
	}

	// 以下为原图
	public void SettingTotalAvaterFormMobile(String strObjectName,
											 String strFuncName, String strFileName) {
		if (strFileName == null || strObjectName == null
				|| strFuncName == null) {
			CommonUtil.Log(
					"at func [SettingAvaterFormMobile],some string is null!");
			CommonUtil.Log("strObjectName = " + strObjectName);
			CommonUtil.Log("strFuncName = " + strFuncName);
			CommonUtil.Log("strFileName = " + strFileName);
		} else {
			m_UnityObjectName = strObjectName;
			m_UnityFuncName = strFuncName;
			m_ImageFileName = strFileName;
			m_SetPicType = 2; // 保存原图

			CommonUtil.ENUM_RESULT eResult = CommonUtil.ENUM_RESULT.eResult_Failed;
			eResult = CommonUtil.ENUM_RESULT.eResult_Picture;
			// Same pick request and immediate eResult_Picture message as the avatar flow, but type
			// 2 sends the result straight to scale-and-save with no crop.
			Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
			pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
			m_contextAct.startActivityForResult(pickIntent, eResult.ordinal());

			UnityPlayer.UnitySendMessage(m_UnityObjectName, m_UnityFuncName, eResult.toString());
		}
	}

	public void SettingTotalAvaterFormMobileNew(String strObjectName, String strFuncName, String strFileName, String strSavePath) {
		m_UnitySavePath = strSavePath;
		SettingTotalAvaterFormMobile(strObjectName, strFuncName, strFileName);
	}

	// 保存图片数据
	@SuppressLint("SdCardPath")
	private void __SavePicture(Bitmap photo) throws IOException {
		// 保存图片
		File pictureFile;
		FileOutputStream fileOutS = null;

		try {
			String path = "";
			// An empty save path falls back to the app's external files directory through the
			// static context; a non-empty path is treated as a directory and created if missing.
			if (!"".equals(m_UnitySavePath)) {
				path = m_UnitySavePath;
				pictureFile = new File(path);
			} else {
				// 保存文件至应用的外部文件目录
				pictureFile = context.getExternalFilesDir(null);
				path = pictureFile.getPath();
			}

			if (pictureFile != null && !pictureFile.exists()) {
				pictureFile.mkdirs();
			}
			// The file name from the Setting* call is appended, so save path /a/b and name x.png
			// give /a/b/x.png; a FileNotFoundException is rethrown so callers report Failed to
			// Unity.
			fileOutS = new FileOutputStream(path + "/" + m_ImageFileName);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			throw e1;
		}

		// PNG is lossless, so the quality value does not change the output.
		photo.compress(Bitmap.CompressFormat.PNG, 100, fileOutS);

		// Flush and close errors are only printed, so the method still returns normally and the
		// caller reports success.
		try {
			fileOutS.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fileOutS.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies in 1024-byte chunks until read returns -1, writing only the bytes read each time; the
	 * caller must close both streams.
	 */
	public static void copyStream(InputStream is, OutputStream os) throws IOException {
		final int buffer_size = 1024;

		byte[] bytes = new byte[buffer_size];

		for (;;) {
			int count = is.read(bytes, 0, buffer_size);
			if (count == -1)
				break;
			os.write(bytes, 0, count);
		}
	}

	// /////////////////////////////////////////////变量//////////////////////////////////////////
	// Picture
	/**
	 * 目标游戏对象名
	 */
	private String m_UnityObjectName;
	/**
	 * 目标回调函数名
	 */
	private String m_UnityFuncName;
	/**
	 * 暂存图片名
	 */
	private String m_ImageFileName;
	/**
	 * 设置类型:1:头像，2：原图
	 */
	private int m_SetPicType;
	/**
	 * 裁剪后的缓存文件路径
	 */
	private String cropTempFile = "";

	/**
	 * 如果非空，为最终存图路径
	 */
	private String m_UnitySavePath = "";

	private Activity m_contextAct;
	private static final String IMAGE_UNSPECIFIED = "image/*";

	private static final String TAG = "AndroidPlugin";



	public static final String EXTRA_BOOLEAN_UI = "show_ui";
	public static final String EXTRA_STRING_TXT = "default_text";
	public static final String EXTRA_INT_SYMBOLS = "symbols_mask";
	public static final String EXTRA_BOOLEAN_LANDSCAPE = "force_landscape";

	// 启动扫码相机界面
	public static void launchScannerImpl(Activity root, boolean showUI,
			String defaultText, int symbols, boolean forceLandscape) {
		// Opens the scanner camera with the four option extras keyed by the constants above;
		// startActivity is used, so no result comes back through onActivityResult.
		Intent intent = new Intent(root, CameraActivity.class);
		intent.putExtra(EXTRA_BOOLEAN_UI, showUI);
		intent.putExtra(EXTRA_STRING_TXT, defaultText);
		intent.putExtra(EXTRA_INT_SYMBOLS, symbols);
		intent.putExtra(EXTRA_BOOLEAN_LANDSCAPE, forceLandscape);
		root.startActivity(intent);
	}

	/**
	 * Does nothing when the IFacebookPlugin could not be loaded.
	 */
	public void shareToFacebook(String json) {
		if (facebookPlugin != null) {
			facebookPlugin.shareToFacebook(json);
		}
	}
}
