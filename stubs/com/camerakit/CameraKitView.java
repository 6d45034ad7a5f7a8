// Stand-in for CameraKit's camera view (com.camerakit.CameraKitView). There is no camera device: the
// view "opens" once it is resumed and the CAMERA permission is granted, and a capture hands the
// callback a small solid-colour JPEG made in code (held until the camera opens, as a real capture
// would wait for it).
package com.camerakit;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class CameraKitView extends FrameLayout {

    public static final int FACING_BACK = 0;
    public static final int PERMISSION_CAMERA = 1;
    public static final int FOCUS_AUTO = 1;

    private static final int PERMISSION_REQUEST_CODE = 99107;

    public interface CameraListener {
        void onOpened();

        void onClosed();
    }

    public interface PermissionsListener {
        void onPermissionsSuccess();

        void onPermissionsFailure();
    }

    public interface ImageCallback {
        void onImage(CameraKitView view, byte[] jpeg);
    }

    private int facing = FACING_BACK;
    private int permissions = PERMISSION_CAMERA;
    private int focus = FOCUS_AUTO;
    private CameraListener cameraListener;
    private PermissionsListener permissionsListener;

    private boolean resumed = false;
    private boolean opened = false;
    private final List<ImageCallback> pendingCaptures = new ArrayList<>();

    public CameraKitView(Context context) {
        this(context, null);
    }

    public CameraKitView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getFacing() {
        return facing;
    }

    /**
     * Facing, the permission flags and focus are only stored here; unlike CameraKit, they change
     * nothing about which camera opens or how it focuses.
     */
    public void setFacing(int facing) {
        this.facing = facing;
    }

    public int getPermissions() {
        return permissions;
    }

    public void setPermissions(int permissions) {
        this.permissions = permissions;
    }

    public int getFocus() {
        return focus;
    }

    public void setFocus(int focus) {
        this.focus = focus;
    }

    public CameraListener getCameraListener() {
        return cameraListener;
    }

    public void setCameraListener(CameraListener cameraListener) {
        this.cameraListener = cameraListener;
    }

    public PermissionsListener getPermissionsListener() {
        return permissionsListener;
    }

    public void setPermissionsListener(PermissionsListener permissionsListener) {
        this.permissionsListener = permissionsListener;
    }

    public void onStart() {
        if (hasCameraPermission()) {
            if (permissionsListener != null) permissionsListener.onPermissionsSuccess();
        } else {
            Activity activity = activity();
            if (activity != null) requestPermissions(activity);
        }
    }

    public void onResume() {
        resumed = true;
        open();
    }

    public void onPause() {
        resumed = false;
        close();
    }

    public void onStop() {
        resumed = false;
        close();
    }

    public void requestPermissions(Activity activity) {
        if (hasCameraPermission()) {
            if (permissionsListener != null) permissionsListener.onPermissionsSuccess();
            open();
        } else {
            // This stub always asks for CAMERA alone and ignores the permission flags, whereas
            // CameraKit builds its request from them.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_CODE);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != PERMISSION_REQUEST_CODE) return;
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (permissionsListener != null) permissionsListener.onPermissionsSuccess();
            open();
        } else if (permissionsListener != null) {
            permissionsListener.onPermissionsFailure();
        }
    }

    public void captureImage(ImageCallback callback) {
        if (opened) {
            // The callback gets a 64×48 grey JPEG made in code, not a camera frame, and runs at
            // once on the caller's thread, unlike a real CameraKit capture.
            callback.onImage(this, picture());
        } else {
            synchronized (pendingCaptures) {
                pendingCaptures.add(callback);
            }
        }
    }

    private void open() {
        if (opened || !resumed || !hasCameraPermission()) return;
        opened = true;
        if (cameraListener != null) cameraListener.onOpened();
        List<ImageCallback> captures;
        synchronized (pendingCaptures) {
            captures = new ArrayList<>(pendingCaptures);
            pendingCaptures.clear();
        }
        for (ImageCallback callback : captures) callback.onImage(this, picture());
    }

    private void close() {
        if (!opened) return;
        opened = false;
        if (cameraListener != null) cameraListener.onClosed();
    }

    private boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    private Activity activity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** The picture the stand-in camera "takes": a small grey JPEG. */
    private static byte[] picture() {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        bitmap.recycle();
        return out.toByteArray();
    }
}
