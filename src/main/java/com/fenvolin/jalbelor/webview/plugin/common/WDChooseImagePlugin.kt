/*
 * Serves a web page's "chooseImage" bridge action by letting the user pick images from an album
 * picker or take a photo, optionally cropping a single image, and returning the file paths. handle
 * stores the callback and resets per-request state, parseOptions builds the model, and
 * chooseSource routes either to the album picker or to a camera launch gated by a permission
 * check. Outcomes return through onActivityResult, keyed by request code, which passes picked or
 * captured paths to handlePickedPaths; that either reports them or starts a crop whose result
 * comes back later. All outcomes end in notifySuccess or notifyFailure, which prefer a wrapped
 * MediaFileUploadPlugin.Callback and otherwise fall back to the plain ICallback. Every field is
 * shared across calls, so a new handle overwrites the request being tracked.
 */
package com.fenvolin.jalbelor.webview.plugin.common

import android.Manifest
import android.app.Activity
import android.app.Activity.RESULT_CANCELED
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentActivity
import com.fenvolin.lib.wdpermission.Permission
import com.fenvolin.lib.wdpermission.WDPermission
import com.fenvolin.lib.wdpermission.vdcommon.VDCommonPDefaultListener
import com.fenvolin.jalbelor.activity.Crop
import com.fenvolin.jalbelor.base.util.WDBusinessUtils
import com.fenvolin.jalbelor.boostbus.api.IPageService
import com.fenvolin.jalbelor.webview.plugin.BasePlugin
import com.qualator.framework.Framework
import com.qualator.lib.piston.Piston
import com.qualator.lib.wdjsbridge.callback.ActivityPluginCallback
import com.qualator.lib.wdjsbridge.callback.CallbackWrapper
import com.qualator.lib.wdjsbridge.interfaces.IActivityPlugin
import com.qualator.lib.wdjsbridge.interfaces.ICallback
import com.qualator.lib.wdjsbridge.plugin.AbsPlugin
import com.qualator.lib.wdjsbridge.plugin.MediaFileUploadPlugin
import java.io.File
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * 图片选择插件
 */
class WDChooseImagePlugin(activity: Activity) : AbsPlugin<ICallback>(activity), IActivityPlugin {

    /**
     * Lazy, so the cast to FragmentActivity happens only on the first camera permission request; a
     * host that is not a FragmentActivity throws ClassCastException at that moment.
     */
    private val wdPermission: WDPermission by lazy { WDPermission(activity as FragmentActivity) }
    /**
     * Callback of the current request; both notify methods return silently while it is null.
     */
    private var callback: ICallback? = null
    /**
     * Temp files for the crop output and the camera output; handle clears both so a file from an
     * earlier request is never reported.
     */
    private var cropFile: File? = null
    private var cameraFile: File? = null
    /**
     * Must be set by parseOptions before onActivityResult reaches handlePickedPaths, otherwise
     * reading it throws UninitializedPropertyAccessException.
     */
    private lateinit var mChooseImageModel: ChooseImageModel

    private enum class ChooseImageTypeEnum(val type:Int) {
        PhotoAlbum(0),
        Camera(1);
        companion object {
            /**
             * Any unknown value falls back to PhotoAlbum, so type 7 opens the album.
             */
            fun fromType(type: Int): ChooseImageTypeEnum {
                for (item in ChooseImageTypeEnum.values()) {
                    if (item.type == type) {
                        return item
                    }
                }
                return PhotoAlbum
            }
        }
    }

    /**
     * radio is the width-to-height ratio used to derive the crop height; NotCrop's zero is never
     * divided by, because needsCrop excludes it.
     */
    private enum class ChooseImageCropRatioEnum(val type: Int, val radio: Float) {
        NotCrop(type = 0, radio = 0f),
        RatioOneToOne(type = 1, radio = 1f),
        RatioFourToThree(type = 2, radio = 1.33f),
        RatioSixteenToNice(type = 3, radio = 1.78f),
        RatioNiceToSixteen(type = 4, radio = 0.56f),
        RatioThreeToFour(type = 5, radio = 0.75f);
        companion object {
            /**
             * An unknown ratio falls back to NotCrop, so ratio 9 returns images uncropped.
             */
            fun fromType(type: Int): ChooseImageCropRatioEnum {
                for (item in ChooseImageCropRatioEnum.values()) {
                    if (item.type == type) {
                        return item
                    }
                }
                return NotCrop
            }
        }
    }

    private class ChooseImageModel(private val type: ChooseImageTypeEnum, val cropRatio: ChooseImageCropRatioEnum, val count: Int) {
        override fun toString(): String {
            return "ChooseImageModel(type: $type, count: $count, cropRatio: $cropRatio)"
        }

        fun isCamera(): Boolean {
            return type == ChooseImageTypeEnum.Camera
        }

        fun isPhotoAlbum(): Boolean {
            return type == ChooseImageTypeEnum.PhotoAlbum
        }

        fun needsCrop(): Boolean {
            return cropRatio != ChooseImageCropRatioEnum.NotCrop
        }
    }
    companion object {
        /**
         * These codes tell onActivityResult which launched activity is returning.
         */
        private const val REQUEST_CODE_CHOOSE = 48
        private const val REQUEST_CODE_CAMERA = 49
        private const val REQUEST_CODE_CROP = 6709
        /**
         * Key used with Framework.service to look up the page service.
         */
        private const val PAGE_SERVICE = "page_service"
    }

    override fun module(): String {
        return "WDJSBridge"
    }

    override fun identifiers(): List<String> {
        return mutableListOf("chooseImage")
    }

    /**
     * Any other action is ignored without calling cb.
     */
    override fun handle(action: String?, options: JSONObject?, cb: ICallback?) {
        if ("chooseImage" != action) {
            return
        }
        callback = cb
        cropFile = null
        cameraFile = null
        parseOptions(options)
    }

    private fun parseOptions(options: JSONObject?) {
        // Null options act as empty, so the defaults apply: album, one image, ratio 3, which maps
        // to the 1.78 crop.
        val opt = options ?: JSONObject()
        val type = opt.optInt("type", 0)
        val count = opt.optInt("count", 1)
        val ratio = opt.optInt("ratio", 3)
        val chooseTypeEnum = ChooseImageTypeEnum.fromType(type)
        // A count of zero or less becomes 1.
        val realCount = if (count > 0) count else 1
        val cropRatioEnum = ChooseImageCropRatioEnum.fromType(ratio)
        mChooseImageModel = ChooseImageModel(chooseTypeEnum, cropRatioEnum, realCount)

        chooseSource()
    }

    private fun chooseSource() {
        // Camera is checked first; the method returns after requesting permission because the
        // outcome arrives later through the listener.
        if (mChooseImageModel.isCamera()) {
            // 调用相机
            requestCameraPermission()
            return
        }
        if (mChooseImageModel.isPhotoAlbum()) {
            openAlbum()
        } else {
            notifyFailure(-400001, "incorrect call type")
        }
    }

    private fun openAlbum() {
        val choose = Piston.from(activity)
            .choose()
            .gifTag(true)
            .gifLimit(5)
            .selectTip("gif图不能超过5M")
            .withPathCheck(true)
            .avatarMode(false)
            .countMode(false)

        // Uses the sanitized count; the picker's result comes back to onActivityResult under
        // REQUEST_CODE_CHOOSE.
        choose.maxSelectable(mChooseImageModel.count)
            .withCamera(true)
            .withEditOptions(15)
            .videoMode(false)
            .compress(1080, -1)
            .forResult(REQUEST_CODE_CHOOSE)
    }

    private fun requestCameraPermission() {
        val pageService = Framework.service(PAGE_SERVICE) as IPageService
        // With no top activity the method returns without notifying, so the page gets no response.
        if (pageService.topActivity == null) {
            return
        }
        wdPermission.request(
            object : VDCommonPDefaultListener() {
                override fun onPermissionGranted() {
                    // 权限获得成功
                    launchCamera()
                }

                // Denial and never-ask-again both report -600001, which notifyFailure treats as a
                // cancel for upload callbacks.
                override fun onPermissionDenied(permission: WDPermission?, deniedPermission: MutableList<Permission>?) {
                    // 权限没有获得或者被拒绝
                    notifyFailure(-600001, "camera permission denied")
                    super.onPermissionDenied(permission, deniedPermission)
                }

                override fun onNeverAskAgain(permission: WDPermission?, neverAskAgainPermission: MutableList<Permission>?) {
                    // 权限请求被拒绝，并且勾选了以后不再询问
                    notifyFailure(-600001, "camera permission denied")
                    super.onNeverAskAgain(permission, neverAskAgainPermission)
                }
            },
            Manifest.permission.CAMERA
        )
    }

    private fun launchCamera() {
        try {
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            // The camera writes into this temp file, and onActivityResult later reads its path
            // from the field rather than from the result intent.
            cameraFile = WDBusinessUtils.createTempFile()
            val cameraUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                FileProvider.getUriForFile(
                    Framework.appContext(), "com.fenvolin.jalbelor.webview.fileprovider",
                    cameraFile!!
                )
            } else {
                Uri.fromFile(cameraFile)
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri)
            activity.startActivityForResult(intent, REQUEST_CODE_CAMERA)
        } catch (e: Exception) {
            // Any failure here, such as temp file creation or a missing camera app, is reported as
            // -600001.
            BasePlugin.LOGGER.e("to Camera exception", e)
            notifyFailure(-600001, "failed to call camera")
        }
    }

    private fun handlePickedPaths(pathList: MutableList<String>?) {
        if (pathList.isNullOrEmpty()) {
            notifyFailure(-500003, "take photo failed")
            return
        }
        // Only a single image can be cropped, so any selection of two or more returns unchanged.
        if (pathList.size > 1) {
            // 多选无法裁剪，返回真实路径
            notifySuccess(pathList)
            return
        }
        if (!mChooseImageModel.needsCrop()) {
            // 不需要裁剪，返回真实路径
            notifySuccess(pathList)
            return
        }
        try {
            cropFile = WDBusinessUtils.createTempFile()
            val sourceUri = Uri.fromFile(File(pathList[0]))
            val cropUri = Uri.fromFile(cropFile)
            // Crop aspect is screen width by width divided by radio; for example, 1080 px at
            // RatioFourToThree gives 1080 / 1.33 = 812.03, truncated to 812. onActivityResult
            // treats REQUEST_CODE_CROP as the crop's return and reports cropFile's path.
            Crop.of(sourceUri, cropUri)
                .withAspect(
                    context.resources.displayMetrics.widthPixels,
                    (context.resources.displayMetrics.widthPixels / mChooseImageModel.cropRatio.radio).toInt()
                )
                .start(activity)
        } catch (e: Exception) {
            // Crop launch errors are reported as a failure, not a cancel.
            notifyFailure(-400000, "裁剪失败")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // A cancelled activity of any kind, including the crop, reports -600003.
        if (resultCode == RESULT_CANCELED) {
            notifyFailure(-600003, "user canceled")
            return
        }

        // Any other result code is also reported to the page as a cancel.
        if (resultCode != Activity.RESULT_OK) {
            notifyFailure(-600003, "user canceled")
            return
        }

        when (requestCode) {
            REQUEST_CODE_CHOOSE -> {
                // Null and empty entries are dropped; if nothing remains, the result counts as a
                // cancel.
                val images = Piston.forChoosePath(data).filterNot { it == null || it == "" }.toMutableList()
                if (images.isEmpty()) {
                    notifyFailure(-600003, "user canceled")
                } else {
                    handlePickedPaths(images)
                }
            }
            REQUEST_CODE_CAMERA -> {
                // Only the path string is checked here, not whether the camera wrote anything to
                // the file.
                val path = cameraFile?.absolutePath
                if (path.isNullOrEmpty()) {
                    notifyFailure(-600003, "user canceled")
                } else {
                    handlePickedPaths(mutableListOf(path))
                }
            }
            REQUEST_CODE_CROP -> {
                // A successful crop reports only the cropped file, not the source image.
                val path = cropFile?.absolutePath
                if (path.isNullOrEmpty()) {
                    notifyFailure(-500003, "take photo failed")
                } else {
                    notifySuccess(mutableListOf(path))
                }
            }
            else -> {
                // An unrecognized request code still reaches the callback as a failure.
                notifyFailure(-500003, "return result not found")
            }
        }
    }

    private fun notifyFailure(errorNo: Int, errorMessage: String?) {
        if (null == callback) { return }
        // Unwraps ActivityPluginCallback and then CallbackWrapper to find the inner callback; any
        // other shape falls through to onFail.
        if (callback is ActivityPluginCallback && (callback as ActivityPluginCallback).callback is CallbackWrapper) {
            val mCallback = ((callback as ActivityPluginCallback).callback as CallbackWrapper).callback
            // -600003 and -600001 go to onChooseImageCancel, and every other code, such as
            // -500003, goes to onChooseImageFailed.
            if (mCallback is MediaFileUploadPlugin.Callback) {
                //根据错误码取消或者返回失败
                if (errorNo == -600003 || errorNo == -600001) {
                    //用户取消选择
                    mCallback.onChooseImageCancel(errorNo, errorMessage)
                } else {
                    mCallback.onChooseImageFailed(errorNo, errorMessage)
                }
                return
            }
        }
        // The plain fallback passes only the message, so errorNo is lost.
        callback!!.onFail(errorMessage)
    }

    private fun notifySuccess(pathList: MutableList<String>) {
        if (null == callback) { return }
        if (callback is ActivityPluginCallback && (callback as ActivityPluginCallback).callback is CallbackWrapper) {
            val mCallback: Any? = ((callback as ActivityPluginCallback).callback as CallbackWrapper).callback
            if (mCallback is MediaFileUploadPlugin.Callback) {
                // The upload callback receives the raw path list, not JSON.
                mCallback.onChooseImageSuccess(pathList)
                return
            }
        }
        //使用默认的成功回调
        val data = JSONObject()
        // Builds {"images": [paths]} for the default callback.
        try {
            val paths = JSONArray()
            for (item in pathList) {
                paths.put(item)
            }
            data.put("images", paths)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // Called even if building the JSON failed, in which case data may lack "images".
        callback!!.onSuccess(data)
    }
}
