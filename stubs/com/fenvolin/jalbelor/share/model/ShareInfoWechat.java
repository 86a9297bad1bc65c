// Stand-in for the share module's WeChat builders: friend (session) and moment (timeline) share modes.
package com.fenvolin.jalbelor.share.model;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

public class ShareInfoWechat {

    public static class FriendBuilder {
        final ShareInfo.Builder builder;

        FriendBuilder(ShareInfo.Builder builder) {
            this.builder = builder;
        }

        public BuildWrapper toTextMode() {
            return new ShareInfo.TypeBuilder(builder, ShareType.WECHAT, ShareInfo.Mode.TEXT);
        }

        public BuildWrapper toBigImageMode() {
            return new ShareInfo.TypeBuilder(builder, ShareType.WECHAT, ShareInfo.Mode.BIG_IMAGE);
        }

        public BuildWrapper toVideoMode(final String videoUrl) {
            return new BuildWrapper() {
                @Override
                public ShareInfo build() {
                    ShareInfo info = builder.make(ShareType.WECHAT, ShareInfo.Mode.VIDEO);
                    info.videoUrl = videoUrl;
                    return info;
                }
            };
        }

        public BuildWrapper toMiniAppMode(final String miniId, final String miniPath, final boolean withShareTicket) {
            return new BuildWrapper() {
                @Override
                public ShareInfo build() {
                    ShareInfo info = builder.make(ShareType.WECHAT, ShareInfo.Mode.MINI_APP);
                    info.miniId = miniId;
                    info.miniPath = miniPath;
                    info.miniWithShareTicket = withShareTicket;
                    return info;
                }
            };
        }
    }

    public static class MomentBuilder {
        final ShareInfo.Builder builder;

        MomentBuilder(ShareInfo.Builder builder) {
            this.builder = builder;
        }

        public BuildWrapper toTextMode() {
            return new ShareInfo.TypeBuilder(builder, ShareType.MOMENT, ShareInfo.Mode.TEXT);
        }

        public BuildWrapper toBigImageMode() {
            return new ShareInfo.TypeBuilder(builder, ShareType.MOMENT, ShareInfo.Mode.BIG_IMAGE);
        }

        public BuildWrapper toVideoMode(final String videoUrl) {
            return new BuildWrapper() {
                @Override
                public ShareInfo build() {
                    ShareInfo info = builder.make(ShareType.MOMENT, ShareInfo.Mode.VIDEO);
                    info.videoUrl = videoUrl;
                    return info;
                }
            };
        }

        public MultiImageBuilder toMultiImageMode() {
            return new MultiImageBuilder(builder);
        }
    }

    public static class MultiImageBuilder extends BuildWrapper {
        final ShareInfo.Builder builder;
        List<String> images = new ArrayList<>();

        MultiImageBuilder(ShareInfo.Builder builder) {
            this.builder = builder;
        }

        /** A JSON array of image URLs; unreadable text gives no images. */
        public MultiImageBuilder setImageJsonArray(String json) {
            List<String> list = null;
            try {
                list = JSON.parseArray(json, String.class);
            } catch (Exception ignored) {
            }
            images = list == null ? new ArrayList<>() : list;
            return this;
        }

        @Override
        public MultiImage build() {
            return new MultiImage(builder.make(ShareType.MOMENT, ShareInfo.Mode.MULTI_IMAGE), images);
        }
    }

    /** Several images to WeChat moments. */
    public static class MultiImage extends ShareInfo {
        private final List<String> images;

        MultiImage(ShareInfo base, List<String> images) {
            super(base);
            this.images = images;
        }

        public List<String> getImages() {
            return images;
        }
    }
}
