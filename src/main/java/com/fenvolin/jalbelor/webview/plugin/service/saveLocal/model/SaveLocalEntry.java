/*
 * Plain key/value record for JS local storage, with a version that starts at "0".
 */
package com.fenvolin.jalbelor.webview.plugin.service.saveLocal.model;

public class SaveLocalEntry {
   public String key;
   public String value;
   public String version = "0";

    public SaveLocalEntry(String key) {
        this.key = key;
    }
}
