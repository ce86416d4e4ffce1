package com.tallerel.packhub.stubs.camera;

import android.hardware.Camera;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/**
 * Stand-in for the device camera in runs and tests here: a Robolectric shadow of
 * android.hardware.Camera that behaves as Robolectric's own ShadowCamera, except that takePicture
 * hands the JPEG callback the bytes of a real picture file ({@link #picture}) and that the camera
 * last opened is kept ({@link #lastOpened}) so a test can feed it preview frames.
 * Use it with {@code @Config(shadows = StandInCamera.class)}.
 */
@Implements(Camera.class)
public class StandInCamera extends ShadowCamera {
    /** The picture every takePicture delivers. */
    public static File picture;
    public static Camera lastOpened;

    @RealObject private Camera realCamera;

    @Implementation
    protected static Camera open() {
        lastOpened = ShadowCamera.open();
        return lastOpened;
    }

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        if (shutter != null) shutter.onShutter();
        if (raw != null) raw.onPictureTaken(null, realCamera);
        if (jpeg != null) {
            try {
                jpeg.onPictureTaken(Files.readAllBytes(picture.toPath()), realCamera);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }
}
