/*
 * Holds the directory for JS local storage files. It is computed once, when the class loads, from
 * the app's external files directory.
 */
package com.fenvolin.jalbelor.webview.plugin.service.saveLocal;

import com.qualator.framework.Framework;

public class SaveLocalPaths {
    /**
     * JS 本地存储目录
     */
    public static final String saveDirectory = Framework.appContext().getExternalFilesDir("").getAbsolutePath() + "/JsSaveLocal";
}
