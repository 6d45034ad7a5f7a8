// Stand-in for CameraX's old all-in-one camera view (androidx.camera.view.CameraView), which no
// served camera-view version has any more (1.5.3 has CameraController/PreviewView, not this class).
// There is no camera device: once bound to a started lifecycle with the CAMERA permission granted,
// takePicture hands the callback, on the given executor, a JPEG frame holding a small solid-colour
// picture made in code; otherwise it reports an invalid camera.
package androidx.camera.view;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.Image;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.ImageInfo;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.impl.TagBundle;
import androidx.camera.core.impl.utils.ExifData;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.Executor;

public class CameraView extends FrameLayout {

    private static final int PICTURE_WIDTH = 64;
    private static final int PICTURE_HEIGHT = 48;

    public enum ScaleType { CENTER_CROP }

    public enum CaptureMode { IMAGE }

    private boolean pinchToZoomEnabled = true;
    private ScaleType scaleType = ScaleType.CENTER_CROP;
    private CaptureMode captureMode = CaptureMode.IMAGE;
    private LifecycleOwner lifecycleOwner;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isPinchToZoomEnabled() {
        return pinchToZoomEnabled;
    }

    /**
     * Only stored: pinch zoom, scale type and capture mode change nothing in this stub, which has
     * no preview, unlike CameraX's view.
     */
    public void setPinchToZoomEnabled(boolean enabled) {
        pinchToZoomEnabled = enabled;
    }

    public ScaleType getScaleType() {
        return scaleType;
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    public CaptureMode getCaptureMode() {
        return captureMode;
    }

    public void setCaptureMode(CaptureMode captureMode) {
        this.captureMode = captureMode;
    }

    /**
     * CameraX's CameraView binds camera use cases to the owner's lifecycle; this stub only keeps
     * the owner, whose state takePicture checks later.
     */
    public void bindToLifecycle(LifecycleOwner lifecycleOwner) {
        this.lifecycleOwner = lifecycleOwner;
    }

    public void takePicture(Executor executor, ImageCapture.OnImageCapturedCallback callback) {
        boolean open = lifecycleOwner != null
            && lifecycleOwner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)
            && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        if (open) {
            // No camera is read: the callback gets a 64×48 grey JPEG made in code, whereas CameraX
            // delivers a captured frame.
            executor.execute(() -> callback.onCaptureSuccess(new JpegFrame(picture(), PICTURE_WIDTH, PICTURE_HEIGHT)));
        } else {
            executor.execute(() -> callback.onError(new ImageCaptureException(ImageCapture.ERROR_INVALID_CAMERA, "Not bound to a valid Camera", null)));
        }
    }

    /** The picture the stand-in camera "takes": a small grey JPEG. */
    private static byte[] picture() {
        Bitmap bitmap = Bitmap.createBitmap(PICTURE_WIDTH, PICTURE_HEIGHT, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        bitmap.recycle();
        return out.toByteArray();
    }

    /** A captured JPEG frame: one plane holding the encoded bytes, as CameraX hands over JPEG captures. */
    private static final class JpegFrame implements ImageProxy {
        private final ByteBuffer buffer;
        private final int width;
        private final int height;
        private final long timestamp = System.nanoTime();
        private Rect cropRect;

        JpegFrame(byte[] jpeg, int width, int height) {
            this.buffer = ByteBuffer.wrap(jpeg);
            this.width = width;
            this.height = height;
            this.cropRect = new Rect(0, 0, width, height);
        }

        /**
         * close releases nothing in this stub, unlike CameraX's image proxies, which free the
         * image behind them.
         */
        @Override public void close() {}
        @Override public Rect getCropRect() { return cropRect; }
        @Override public void setCropRect(Rect rect) { cropRect = rect; }
        @Override public int getFormat() { return ImageFormat.JPEG; }
        @Override public int getHeight() { return height; }
        @Override public int getWidth() { return width; }
        @Override public Image getImage() { return null; }

        @Override
        public PlaneProxy[] getPlanes() {
            return new PlaneProxy[]{new PlaneProxy() {
                @Override public int getRowStride() { return 0; }
                @Override public int getPixelStride() { return 0; }
                @Override public ByteBuffer getBuffer() { return buffer; }
            }};
        }

        @Override
        public ImageInfo getImageInfo() {
            return new ImageInfo() {
                @Override public TagBundle getTagBundle() { return TagBundle.emptyBundle(); }
                @Override public long getTimestamp() { return timestamp; }
                @Override public int getRotationDegrees() { return 0; }
                @Override public void populateExifData(ExifData.Builder exifBuilder) {}
            };
        }
    }
}
