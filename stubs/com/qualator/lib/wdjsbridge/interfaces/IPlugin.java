// Stand-in for the JS bridge library's plugin: claims module + identifiers and handles calls to them.
package com.qualator.lib.wdjsbridge.interfaces;

import org.json.JSONObject;

import java.util.List;

public interface IPlugin {
    String module();

    List<String> identifiers();

    void handle(String identifier, JSONObject params, ICallback callback);
}
