package vn.com.quadeno.fbsocial;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Gets the photo that FBSocialManagement shares. For IMAGE_FROM_STORAGE (the int extra
 * thewaytoget) it opens the gallery, copies the picked image to a file of its own and hands that
 * path to FBSocialManagement.getimagepath, or a message when nothing could be had; then it
 * finishes.
 */
public class FBActivityHandling extends Activity {
    private static final int PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getIntExtra(FBSocialManagement.thewaytoget, -1) == FBSocialManagement.IMAGE_FROM_STORAGE) {
            startActivityForResult(new Intent(Intent.ACTION_PICK).setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"), PICK_IMAGE);
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            FBSocialManagement.getimagepath.onError("No photo was picked");
        } else {
            File photo = new File(getCacheDir(), "fb_share_photo");
            try (InputStream in = getContentResolver().openInputStream(data.getData()); OutputStream out = new FileOutputStream(photo)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } catch (Exception e) {
                photo = null;
                FBSocialManagement.getimagepath.onError("The picked photo cannot be read: " + e.getMessage());
            }
            if (photo != null) {
                FBSocialManagement.getimagepath.onSuccess(photo.getAbsolutePath());
            }
        }
        finish();
    }
}
