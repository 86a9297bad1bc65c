// Stand-in for the app base's jump parser contract: turns push data and inner links into a page to open.
package com.fenvolin.jalbelor.base.jump;

import java.util.Map;

public interface IJumpParser {
    JumpInfo parsePushData(String tag, Map<String, String> params) throws JumpParamsException;

    JumpInfo parseLinkerData(int code, Map<String, String> params) throws JumpParamsException;
}
