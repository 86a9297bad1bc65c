/*
 * Connects a TextureView's surface to the camera held by a WebViewScancodePopup. When the surface
 * first becomes available, it sizes the buffer to the chosen preview size, makes the surface the
 * camera's preview target, fits the view and starts preview and scanning. Until that succeeds,
 * size changes only refit the view.
 */
package com.fenvolin.jalbelor.webview.plugin.service

import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.view.TextureView

/**
 * 预览Surface监听器
 */
internal class PreviewSurfaceListener(
    private val view: TextureView,
    private val popup: WebViewScancodePopup,
    private val size: Camera.Size,
) : TextureView.SurfaceTextureListener {

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        try {
            surface.setDefaultBufferSize(size.width, size.height)
            popup.camera?.setPreviewTexture(surface)
            popup.adjustTextureViewSize(width, height, size.width, size.height)
            popup.startPreviewAndScanning()
            // This runs only after every earlier step succeeded. Detaching stops later size-change
            // callbacks; if setup throws, the listener stays attached.
            view.surfaceTextureListener = null
        } catch (e: Exception) {
            popup._logger.e("Camera setup error: ${e.message}")
        }
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
        popup.adjustTextureViewSize(width, height, size.width, size.height)
    }

    /**
     * Returning true lets the framework release the SurfaceTexture itself once it is destroyed.
     */
    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean = true

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}
}
