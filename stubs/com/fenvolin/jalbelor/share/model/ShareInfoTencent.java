// Stand-in for the share module's QQ builder (text and big-image modes).
package com.fenvolin.jalbelor.share.model;

public class ShareInfoTencent {

    public static class QQBuilder {
        final ShareInfo.Builder builder;

        QQBuilder(ShareInfo.Builder builder) {
            this.builder = builder;
        }

        public BuildWrapper toTextMode() {
            return new ShareInfo.TypeBuilder(builder, ShareType.QQ, ShareInfo.Mode.TEXT);
        }

        public BuildWrapper toBigImageMode() {
            return new ShareInfo.TypeBuilder(builder, ShareType.QQ, ShareInfo.Mode.BIG_IMAGE);
        }
    }
}
