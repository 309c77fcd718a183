package vn.com.quadeno.fbsocial;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.android.m6.guestlogin.M6_LoginManager;
import com.android.m6.guestlogin.helper.LoadingDialog;
import com.android.m6.guestlogin.listener.M6_FBShareTaskCompleted;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.quadeno.mb.sdk.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import vn.com.quadeno.entity.enums.EImageType;

/* I. NGUYÊN TẮC CƠ BẢN KHI SỬ DỤNG HÀM SHARE
*
* 1. Để share trên facebook với nội dung hình ảnh.
*	- Trường hợp 1: Share với hình ảnh được chụp màn hình
*					Hàm mẫu:
*					FBSocialManagement.sharePhotoToFacebook(atv, EImageType, View child ,String caption,
*																		M6_FBShareTaskCompleted listener)
*
*					Trong đó: atv và listener được quyết định như hàm dưới
*								- Activity atv: Activity từ đó thực thi chức năng share facebook chứa được chụp màn hình
*								- EImageType: Quyết định chụp màn hình như nào
*												- Muốn chụp màn hình ứng dụng hiện tại truyền vào EImageType.SCREENSHOT_CAPTURE.
*												- Muốn chụp màn hình ứng dụng hiện tại và một vùng diện tích nhất định (View child) truyền vào EImageType.SCREENSHOT_CAPTURE
*												- Muốn chọn hình ảnh có sẵn trong Album ảnh truyền vào EImageType.LOCAL_STORAGE
*								- View child: Muốn chọn chụp thêm một diện tích trên ứng dụng ngoài diện tích ứng dụng hiện tại truyền vào đối tượng View cần chụp.
*												- Trường hợp chụp kết hợp 2 diện tích EImageType phải là EImageType.SCREENSHOT_CAPTURE.
*												- Trường hợp chọn tắt hình từ Album EImageType lựa chọn phải là EImageType.LOCAL_STORAGE và View child truyền null.
*								- String caption: Text hiển thị mô tả hình ảnh
*								- M6_FBShareTaskCompleted listener: truyền vào khi sử dụng
*												listener.onSuccess(Sharer.Result result) để hứng các kết quả thành công
*												listener.onError(FacebookException error) để hứng các kết quả lỗi
*												listener.onCancel để hứng các kết quả mà ứng dụng bị hủy
*								- Các giá trị hứng được nằm trong tham số truyền vào mỗi hàm hứng
*/
public class FBSocialManagement {
	
	/**
	 * Intent extra key telling FBActivityHandling where the image comes from. Its value is
	 * IMAGE_FROM_STORAGE or IMAGE_FROM_CAPTURE.
	 */
	public static final String thewaytoget = "thewaytoget";
	public static final int IMAGE_FROM_STORAGE = 0;
	public static final int IMAGE_FROM_CAPTURE = 1;
	/**
	 * Static state shared by every call. A new share replaces the dialog, the pending picker
	 * callback and the callback manager.
	 */
	private static LoadingDialog progressDialog = null;
	public static M6_GetImagePathCompleted getimagepath = null;
	public static CallbackManager sCallbackManager;
	

	/**
	 * Image path callback. onError receives only a message string, not the exception.
	 */
	public interface M6_GetImagePathCompleted {
		void onSuccess(String imagePath);
		void onError(String ex);
	}
	
	/*
	 * Trường hợp chọn hình có sẵn trên máy để share.
	 */
	public static void sharePhotoToFacebook(final Activity atv,
											String imageURI,
											final String caption,
											final M6_FBShareTaskCompleted listener
											) {
		
		// Each call reinitializes the SDK and replaces sCallbackManager, so results routed through
		// it reach only the latest share.
		FacebookSdk.sdkInitialize(atv.getApplicationContext());
        sCallbackManager = CallbackManager.Factory.create();
                
		sharePhoto(atv, imageURI, caption, listener);
	}
	
	
	/*
	 * Trường hợp chụp màn hình share lên facebook.
	 * Bao gồm:
	 * 1. Chụp cả ứng dụng.
	 * 2. Chụp cả ứng dụng cộng thêm một phần bên ngoài ứng dụng nhưng vẫn phải đang nằm trên ứng dụng. Sau khi chụp
	 * hiển thị như 1 hình liền mạch nối 2 phần lại với nhau.
	 */
	public static void sharePhotoToFacebook(final Activity atv,
											EImageType imageType,
											View child ,final String caption,
											final M6_FBShareTaskCompleted listener) {
		
		FacebookSdk.sdkInitialize(atv.getApplicationContext());
        sCallbackManager = CallbackManager.Factory.create();
                
        // A null imageType throws NullPointerException here. listener is also used without a null
        // check.
        if(imageType.equals(EImageType.LOCAL_STORAGE)) {
        	Intent intent = new Intent(atv, FBActivityHandling.class);
			
			intent.putExtra(thewaytoget, IMAGE_FROM_STORAGE);
			
			// startActivity only queues the launch, so getimagepath below is set before
			// FBActivityHandling runs. A later call overwrites it.
			atv.startActivity(intent);
			
			getimagepath = new M6_GetImagePathCompleted() {
				
				@Override
				public void onSuccess(String imagePath) {
					sharePhoto(atv, imagePath, caption, listener);
				}
				
				@Override
				public void onError(String ex) {
					listener.onError(new FacebookException(ex));
				}
			};
        }
        
        else if(imageType.equals(EImageType.SCREENSHOT_CAPTURE)) {
        	// Capture runs synchronously, and the callback fires before takeScreenShot returns.
        	takeScreenShot(atv, child, new M6_GetImagePathCompleted() {
				
				@Override
				public void onSuccess(String imagePath) {
					
					sharePhoto(atv, imagePath, caption, listener);
				}
				
				@Override
				public void onError(String ex) {
					
					listener.onError(new FacebookException(ex));
				}
			});
        }
	}
	
	/*
	 * Chức năng thực thi share ảnh lên facebook.
	 */
	private static void sharePhoto(final Activity atv,
								   final String imagePath, 
								   final String caption,
								   final M6_FBShareTaskCompleted listener) {
		
		// Every failure ends in one of the two catches, which print it and pass it to the
		// listener's onError, as does a share dialog that cannot be shown.
		try {
			progressDialog = new LoadingDialog(atv, false, false);
			progressDialog.show();
			
			File f = new File(imagePath);
			// A missing file shows a toast instead of the share dialog. The loading dialog is
			// dismissed on both paths.
			if (f.exists()) {
				progressDialog.dismiss();
				Uri uriFile = Uri.fromFile(new File(imagePath));
				SharePhoto photo = new SharePhoto.Builder().setImageUrl(uriFile).setCaption(caption).build();
				try {
					if (ShareDialog.canShow(SharePhotoContent.class)) {
						SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo).build();
						ShareDialog shareDialog = new ShareDialog(atv);
						shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
						// Results arrive through the host activity's onActivityResult, which
						// M6_LoginManager.onActivityResult hands to callbackManagerphoto until one
						// is handled; only a share that shows is handed on.
						M6_LoginManager.callbackManagerphoto = sCallbackManager;
						shareDialog.registerCallback(sCallbackManager, new FacebookCallback<Sharer.Result>() {
							
							@Override
							public void onSuccess(Sharer.Result result) {
								listener.onSuccess(result);
							}
							
							@Override
							public void onCancel() {
								listener.onCancel();
							}
							
							@Override
							public void onError(FacebookException error) {
								listener.onError(error);
							}
						});
					} else {
						Toast.makeText(atv, R.string.mto_no_facebook_app, Toast.LENGTH_SHORT).show();
						listener.onError(new FacebookException(atv.getString(R.string.mto_no_facebook_app)));
					}
				} catch (Exception ex) {
					System.out.println("Error: " + ex.getMessage());
					listener.onError(new FacebookException(ex));
				}
			} else {
				progressDialog.dismiss();
				Toast.makeText(atv, "Your photo is not exists!",
						Toast.LENGTH_LONG).show();
			}
		} catch(Exception e) {
			System.out.println("Exception Error: " + e.getMessage());
			listener.onError(new FacebookException(e));
		}
	}
	/*
	 * Chụp và lưu màn hình của ứng dụng với là File.
	 */
	@SuppressWarnings("deprecation")
	public static void takeScreenShot(Activity act, View dialog, M6_GetImagePathCompleted callbackImageLocalPath) {
	    // Names have second resolution, so two captures within one second share a file name and
	    // the later one overwrites.
	    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
	    String currentDateandTime = simpleDateFormat.format(new Date());
	    
	    act.getWindow().getDecorView();
	    View v = act.getWindow().getDecorView().findViewById(android.R.id.content);
	    // The drawing cache bitmap belongs to the view, so drawing on it below alters the cached
	    // image itself; both views' caches are released once the file is written.
	    v.setDrawingCacheEnabled(true);
	 
	    //create bitmap screen capture
	    Bitmap screenshot = v.getDrawingCache();
	       
	    if(dialog != null) {    	
	    	int[] location = new int[2];
		    v.getLocationOnScreen(location);
		    int[] locationonscreen = new int[2];
		    dialog.getLocationOnScreen(locationonscreen);
		    
	    	dialog.setDrawingCacheEnabled(true);
	        Bitmap backgroundBitmap = dialog.getDrawingCache();
	        
	        Paint p = new Paint();
	        ColorFilter filter = new LightingColorFilter(0xFF999999, 0x00000000);  
	        p.setColorFilter(filter); 
	        Canvas canvas = new Canvas(screenshot);
	        
	    	Paint paint = new Paint();  
		    paint.setColorFilter(filter);
		    
		    // darken the screen capture, then draw the extra view on top at its relative position
		    Canvas c = new Canvas(screenshot);
		    c.drawBitmap(screenshot, 0, 0, paint);
		    
		    // Offsets place the child relative to the content view. For example, content at (0,
		    // 63) and child at (40, 200) draw it at (40, 137).
		    canvas.drawBitmap(backgroundBitmap, 
		    				locationonscreen[0] - location[0], 
		    				locationonscreen[1] - location[1], 
		    				new Paint());
	    }
	    
	    // The file goes to the public Pictures directory, so it stays after the app is removed.
	    String mPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString() + File.separator + currentDateandTime + ".jpg";
	    
	    File imageFile = new File(mPath);
	    
	    try (FileOutputStream outputStream = new FileOutputStream(imageFile)) {
	        
	        int quality = 100;
	        // PNG is lossless, so the quality value has no effect.
	        screenshot.compress(Bitmap.CompressFormat.PNG, quality, outputStream);
	        
	        outputStream.flush();
	        outputStream.close();              
	        // The absolute path is reported only after the stream is closed, so the file is
	        // complete.
	        callbackImageLocalPath.onSuccess(imageFile.getAbsolutePath());
	     
	    } catch (FileNotFoundException e) {
	    	// Failures pass only the exception message, which can be null.
	    	callbackImageLocalPath.onError(e.getMessage());
	        e.printStackTrace();
	        
	    } catch (Exception e) {
	    	callbackImageLocalPath.onError(e.getMessage());
	        e.printStackTrace();
	    } 
	    v.setDrawingCacheEnabled(false);
	    if (dialog != null) dialog.setDrawingCacheEnabled(false);
	}
}
