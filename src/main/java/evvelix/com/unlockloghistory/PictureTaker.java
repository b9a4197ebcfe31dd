package evvelix.com.unlockloghistory;

import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Takes one JPEG with the front camera, without a preview on screen, into a file named by the log
 * id, and broadcasts ACTION_PHOTO_TAKEN to the app with the log id and the file's path.
 */
public class PictureTaker {
    public static final String ACTION_PHOTO_TAKEN = "com.evvelix.unlockloghistory.ACTION_PHOTO_TAKEN";
    public static final String EXTRA_LOG_ID = "EXTRA_LOG_ID";
    public static final String EXTRA_PATH = "EXTRA_PATH";

    public static void takePicture(final Context context, final long logId) {
        int cameraId = findFrontCamera();
        if (cameraId == -1) {
            Log.d("PictureTaker", "takePicture: no front camera");
            return;
        }
        Camera camera = null;
        try {
            camera = Camera.open(cameraId);
            camera.setPreviewTexture(new SurfaceTexture(0));
            camera.startPreview();
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    camera.release();
                    File file = new File(new File(context.getFilesDir(), "pictures"), logId + ".jpg");
                    file.getParentFile().mkdirs();
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        out.write(data);
                    } catch (IOException e) {
                        Log.e("PictureTaker", "unable to write the picture", e);
                        return;
                    }
                    context.sendBroadcast(new Intent(ACTION_PHOTO_TAKEN)
                            .setPackage(context.getPackageName())
                            .putExtra(EXTRA_LOG_ID, logId)
                            .putExtra(EXTRA_PATH, file.getAbsolutePath()));
                }
            });
        } catch (Exception e) {
            Log.e("PictureTaker", "unable to take a picture", e);
            if (camera != null) {
                camera.release();
            }
        }
    }

    private static int findFrontCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return i;
            }
        }
        return -1;
    }
}
