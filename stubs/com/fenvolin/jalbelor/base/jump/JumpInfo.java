// Stand-in for the app base's jump target: a page alias and the extras it opens with.
package com.fenvolin.jalbelor.base.jump;

import android.os.Bundle;

public class JumpInfo {
    private final String pageAlias;
    private final Bundle params;

    public JumpInfo(String pageAlias, Bundle params) {
        this.pageAlias = pageAlias;
        this.params = params;
    }

    public String getPageAlias() {
        return pageAlias;
    }

    public Bundle getParams() {
        return params;
    }

    @Override
    public String toString() {
        return "JumpInfo{" + pageAlias + ", " + params + "}";
    }
}
