// Stand-in for the share module's share content (title, text, link, image, target) and its builders.
package com.fenvolin.jalbelor.share.model;

import android.graphics.Bitmap;

import com.fenvolin.jalbelor.share.exception.ShareTypeFactoryException;
import com.fenvolin.jalbelor.share.exception.ShareTypeNotSupportedException;

public class ShareInfo {

    /** How the content is sent; WEBPAGE (link present) or TEXT unless a target builder chose otherwise. */
    public enum Mode { WEBPAGE, TEXT, BIG_IMAGE, MULTI_IMAGE, VIDEO, MINI_APP, IM, HTKQ_GOODS, HTKQ_CARD }

    String src = "";
    String title = "";
    String desc = "";
    String imageUrl = "";
    Bitmap imageBitmap;
    String jumpUrl = "";
    ShareType shareType;
    Mode mode;
    String videoUrl;
    String miniId;
    String miniPath;
    boolean miniWithShareTicket;
    int imShareType = -1;
    String goodsId;
    String goodsPrice;
    int cardType = -1;

    public ShareInfo() {
    }

    protected ShareInfo(ShareInfo o) {
        src = o.src;
        title = o.title;
        desc = o.desc;
        imageUrl = o.imageUrl;
        imageBitmap = o.imageBitmap;
        jumpUrl = o.jumpUrl;
        shareType = o.shareType;
        mode = o.mode;
        videoUrl = o.videoUrl;
        miniId = o.miniId;
        miniPath = o.miniPath;
        miniWithShareTicket = o.miniWithShareTicket;
        imShareType = o.imShareType;
        goodsId = o.goodsId;
        goodsPrice = o.goodsPrice;
        cardType = o.cardType;
    }

    public static Builder newBuilder(String src) {
        return new Builder(src);
    }

    public static Builder newBuilder(String title, String desc, String image, String src) {
        return new Builder(src).setTitle(title).setDesc(desc).setImage(image);
    }

    public String getSrc() { return src; }
    public String getTitle() { return title; }
    public String getDesc() { return desc; }
    public String getImageUrl() { return imageUrl; }
    public Bitmap getImageBitmap() { return imageBitmap; }
    public String getJumpUrl() { return jumpUrl; }
    public ShareType getShareType() { return shareType; }
    public String getVideoUrl() { return videoUrl; }
    public String getMiniId() { return miniId; }
    public String getMiniPath() { return miniPath; }
    public boolean isMiniWithShareTicket() { return miniWithShareTicket; }
    public int getImShareType() { return imShareType; }
    public String getGoodsId() { return goodsId; }
    public String getGoodsPrice() { return goodsPrice; }
    public int getCardType() { return cardType; }

    public Mode getMode() {
        if (mode != null) {
            return mode;
        }
        return jumpUrl == null || jumpUrl.isEmpty() ? Mode.TEXT : Mode.WEBPAGE;
    }

    @Override
    public String toString() {
        return "ShareInfo{" + shareType + ", " + getMode() + ", title=" + title + ", desc=" + desc + ", url=" + jumpUrl
                + ", image=" + (imageBitmap != null ? "<bitmap>" : imageUrl) + ", src=" + src + "}";
    }

    static String nz(String s) {
        return s == null ? "" : s;
    }

    public static class Builder {
        final ShareInfo info = new ShareInfo();

        Builder(String src) {
            info.src = nz(src);
        }

        public Builder setTitle(String title) {
            info.title = nz(title);
            return this;
        }

        public Builder setDesc(String desc) {
            info.desc = nz(desc);
            return this;
        }

        public Builder setImage(String imageUrl) {
            info.imageUrl = nz(imageUrl);
            return this;
        }

        public Builder setImage(Bitmap bitmap) {
            info.imageBitmap = bitmap;
            return this;
        }

        public Builder setJumpUrl(String jumpUrl) {
            info.jumpUrl = nz(jumpUrl);
            return this;
        }

        public Expander expand() {
            return new Expander(this);
        }

        /** Share info for the target with what was set so far (link, else text). */
        public ShareInfo build(ShareType shareType) throws ShareTypeNotSupportedException, ShareTypeFactoryException {
            if (shareType == null) {
                throw new ShareTypeFactoryException("no share type");
            }
            if (shareType == ShareType.HTKQ) {
                throw new ShareTypeNotSupportedException("HTKQ needs expand().htkq()");
            }
            return make(shareType, null);
        }

        ShareInfo make(ShareType shareType, Mode mode) {
            ShareInfo copy = new ShareInfo(info);
            copy.shareType = shareType;
            copy.mode = mode;
            return copy;
        }
    }

    /** Target-specific builders of one Builder. */
    public static class Expander {
        final Builder builder;

        Expander(Builder builder) {
            this.builder = builder;
        }

        public ShareInfoWechat.FriendBuilder wechat() {
            return new ShareInfoWechat.FriendBuilder(builder);
        }

        public ShareInfoWechat.MomentBuilder moment() {
            return new ShareInfoWechat.MomentBuilder(builder);
        }

        public ShareInfoTencent.QQBuilder qq() {
            return new ShareInfoTencent.QQBuilder(builder);
        }

        public BuildWrapper qzone() {
            return new TypeBuilder(builder, ShareType.QZONE, null);
        }

        public BuildWrapper weibo() {
            return new TypeBuilder(builder, ShareType.WEIBO, null);
        }

        public ImBuilder imContacts() {
            return new ImBuilder(builder, ShareType.IM_CONTACTS);
        }

        public ImBuilder imGroups() {
            return new ImBuilder(builder, ShareType.IM_GROUPS);
        }

        public HtkqBuilder htkq() {
            return new HtkqBuilder(builder);
        }
    }

    /** A fixed target and mode. */
    static class TypeBuilder extends BuildWrapper {
        final Builder builder;
        final ShareType type;
        final Mode mode;

        TypeBuilder(Builder builder, ShareType type, Mode mode) {
            this.builder = builder;
            this.type = type;
            this.mode = mode;
        }

        @Override
        public ShareInfo build() {
            return builder.make(type, mode);
        }
    }

    public static class ImBuilder {
        final Builder builder;
        final ShareType type;

        ImBuilder(Builder builder, ShareType type) {
            this.builder = builder;
            this.type = type;
        }

        /** The IM message type of the share (e.g. 26, a link card). */
        public BuildWrapper setShareType(final int imShareType) {
            return new BuildWrapper() {
                @Override
                public ShareInfo build() {
                    ShareInfo info = builder.make(type, Mode.IM);
                    info.imShareType = imShareType;
                    return info;
                }
            };
        }
    }

    public static class HtkqBuilder {
        final Builder builder;

        HtkqBuilder(Builder builder) {
            this.builder = builder;
        }

        public BuildWrapper toGoods(final String goodsId, final String goodsPrice) {
            return new BuildWrapper() {
                @Override
                public ShareInfo build() {
                    ShareInfo info = builder.make(ShareType.HTKQ, Mode.HTKQ_GOODS);
                    info.goodsId = goodsId;
                    info.goodsPrice = goodsPrice;
                    return info;
                }
            };
        }

        public BuildWrapper toCard(final int cardType) {
            return new BuildWrapper() {
                @Override
                public ShareInfo build() {
                    ShareInfo info = builder.make(ShareType.HTKQ, Mode.HTKQ_CARD);
                    info.cardType = cardType;
                    return info;
                }
            };
        }
    }
}
