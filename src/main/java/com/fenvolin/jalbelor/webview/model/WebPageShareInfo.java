/*
 * Mutable holder for share settings. String fields default to empty, most numeric markers default
 * to -1 or 0, and type defaults to "2". Title and content are stored raw in private fields and
 * passed through WDBusinessUtils.getShareFilterString on every read, so the setters keep the
 * unfiltered text and the getters never return it directly. The callback field carries an
 * ICallback together with the data.
 */
package com.fenvolin.jalbelor.webview.model;

import com.fenvolin.jalbelor.base.util.WDBusinessUtils;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;

/**
 * 分享相关配置信息
 *
 */
public class WebPageShareInfo {
	/** 标题 **/
	private String mTitle = "";
	/** 描述 **/
	private String mContent = "";
	/** 用来标识分享来源 **/
	public String token = "";
	/** 附带参数 **/
	public String contentExt = "";
	/**
	 * APP 不需要对shareType字段做猜测 1：APP初始应该置为0 0：如果contentExt没有显示申明，才猜测shareType
	 * 2：即使contentExt显示申明了，如果shareType不是0，优先以shareType为准
	 */
	public String shareType = "";
	/** 图片url **/
	public String imageUrl = "";
	/**
	 * 类型
	 */
	public String type = "2";
	/**
	 * 页面路由地址
	 */
	public String fun = "";
	/** 分享的文章Url **/
	public String url = "";
	/** 源 **/
	public String src = "";
	/** 场景 **/
	public String scene = "";
	/** 美拍页分享对应的地址 */
	public String redirectUrl = "";
	public String showFootShare = "";
	/** 分享到日志 **/
	public String copyToDiary = "";
	/** 日记 id **/
	public String id = "";
	/** 分享的小程序ID **/
	public String miniId = "";
	/** 小程序页面路径 **/
	public String miniPath = "";
	/** 是否是带shareticket的小程序 **/
    public String miniWithShareTicket = "";
	/**
	 * Starts at 0, unlike fromJump, imShareType and cardType, which start at -1.
	 */
	public int imageId = 0;
	/**
	 * 来源的界面
	 */
	public int fromJump = -1;
	/** 分享完成时是否成功 */
	public boolean isShareOk = false;
	/** 分享类型 */
	public String shareMode = "";
    /* APP端其他分享页面自定义标题 */
	private String headTitle = "";
	//分享大图
	public String imgUrls = "";
	/* 分享视频链接 */
	public String videoUrl = "";
	//复制链接
	public String copyUrl = "";
    //微店社区动态分享
    public int imShareType = -1;

    //商品id
    public String goodsId = "";
    //商品购买价格
    public String goodsPrice = "";
    //卡券类型 0或者不传 为默认类型 1为异性卡券
    public int cardType = -1;


    public ICallback callback;

    /**
     * Head title is returned as stored, without the filtering that getTitle and getContent apply.
     */
    public String getHeadTitle() {
        return headTitle;
    }

    public void setHeadTitle(String headTitle) {
        this.headTitle = headTitle;
    }

    public String getTitle() {
		return WDBusinessUtils.getShareFilterString(mTitle);
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getContent() {
		return WDBusinessUtils.getShareFilterString(mContent);
	}

	public void setContent(String content) {
		mContent = content;
	}

}
