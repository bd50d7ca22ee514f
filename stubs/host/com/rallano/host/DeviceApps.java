package com.rallano.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the device's own apps that answer the app's image requests: the gallery
 * (ACTION_PICK), the camera (ACTION_IMAGE_CAPTURE) and the crop screen
 * (com.android.camera.action.CROP), over the media store stand-in.
 * Each one answers the request the app is waiting on, through the content resolver and the
 * activity's result, as the device app would.
 */
public final class DeviceApps {

    private DeviceApps() {
    }

    /** Puts the media store and a camera app on the device. */
    static void install() {
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "com.android.camera.Camera";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    /** A photo of {@code width} x {@code height} in the device's camera folder. */
    public static File photo(String name, int width, int height) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + name);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        OutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file;
    }

    /** The user picks {@code image} in the gallery, which answers with its media store uri. */
    public static void pick(Activity activity, File image) {
        Intent request = pending(activity, Intent.ACTION_PICK);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, image.getAbsolutePath());
        Uri uri = resolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /** The camera takes {@code image}: writes it where the app asked and answers without data. */
    public static void takePhoto(Activity activity, File image) throws IOException {
        Intent request = pending(activity, MediaStore.ACTION_IMAGE_CAPTURE);
        Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        copy(new FileInputStream(image), resolver().openOutputStream(output));
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
    }

    /** The crop screen: cuts the image to the asked aspect, scales it to outputX x outputY and saves it. */
    public static void crop(Activity activity) throws IOException {
        Intent request = pending(activity, "com.android.camera.action.CROP");
        InputStream in = resolver().openInputStream(request.getData());
        Bitmap source = BitmapFactory.decodeStream(in);
        in.close();
        int ax = request.getIntExtra("aspectX", 1);
        int ay = request.getIntExtra("aspectY", 1);
        int w = Math.min(source.getWidth(), source.getHeight() * ax / ay);
        int h = w * ay / ax;
        Bitmap cut = Bitmap.createBitmap(source, (source.getWidth() - w) / 2, (source.getHeight() - h) / 2, w, h);
        Bitmap scaled = Bitmap.createScaledBitmap(cut, request.getIntExtra("outputX", w), request.getIntExtra("outputY", h), true);
        Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        OutputStream out = resolver().openOutputStream(output);
        scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(output));
    }

    /** The request for a result with the given action that {@code activity} is waiting on. */
    static Intent pending(Activity activity, String action) {
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            if (action.equals(next.intent.getAction())) {
                return next.intent;
            }
        }
        throw new AssertionError("no " + action + " request is waiting");
    }

    static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        out.close();
    }
}
