// Stand-in for the JS bridge library's media upload plugin; this module uses only its chooser Callback.
package com.qualator.lib.wdjsbridge.plugin;

import com.qualator.lib.wdjsbridge.interfaces.ICallback;

import java.util.List;

public class MediaFileUploadPlugin {

    /** A callback that also hears the image chooser's outcome (picked paths, cancel, failure). */
    public interface Callback extends ICallback {
        void onChooseImageSuccess(List<String> paths);

        void onChooseImageCancel(int errorCode, String message);

        void onChooseImageFailed(int errorCode, String message);
    }
}
