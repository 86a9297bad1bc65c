// Stand-in for the share module's target-specific builder step: build() makes the ShareInfo.
package com.fenvolin.jalbelor.share.model;

public abstract class BuildWrapper {
    public abstract ShareInfo build();
}
