/*
 * Stand-in for the device camera in runs and tests here: a Robolectric shadow of
 * android.hardware.Camera that behaves as Robolectric's own ShadowCamera, except that takePicture
 * hands the JPEG callback the bytes of a real picture file ([StandInCamera.picture]) and that the
 * camera that last got a preview callback is kept ([StandInCamera.previewing]) so a test can feed
 * it preview frames.
 * Use it with @Config(shadows = [StandInCamera::class]).
 */
package com.tallerel.packhub.stubs.camera

import android.hardware.Camera
import java.io.File
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowCamera

@Suppress("DEPRECATION")
@Implements(Camera::class)
class StandInCamera : ShadowCamera() {
    @RealObject
    private lateinit var realCamera: Camera

    @Implementation
    public override fun setPreviewCallback(callback: Camera.PreviewCallback?) {
        super.setPreviewCallback(callback)
        previewing = realCamera
    }

    @Implementation
    public override fun takePicture(shutter: Camera.ShutterCallback?, raw: Camera.PictureCallback?, jpeg: Camera.PictureCallback?) {
        shutter?.onShutter()
        raw?.onPictureTaken(null, realCamera)
        jpeg?.onPictureTaken(picture.readBytes(), realCamera)
    }

    companion object {
        /** The picture every takePicture delivers. */
        lateinit var picture: File
        lateinit var previewing: Camera
    }
}
