/*
 * Helpers for the web container: opening other apps from links, multi-image sharing through the
 * share service, copying text and opening the app behind wx_service, and stripping identity and
 * tracking parameters from URLs. They also add user-agent fragments and check an activity's
 * lifecycle. App services are looked up by name with Framework.service, and toasts use
 * Framework.appContext().
 */
package com.fenvolin.jalbelor.webview.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.fenvolin.android.lib.wdutils.WDAppUtils;
import com.fenvolin.android.lib.wdutils.WDSystemUtils;
import com.fenvolin.android.lib.wdutils.WDToastUtils;
import com.fenvolin.lib.design.widget.dialog.TextAlertDialog;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.fenvolin.jalbelor.network.WDHttpUtils;
import com.fenvolin.jalbelor.share.api.IShareService;
import com.fenvolin.jalbelor.share.api.IWechatService;
import com.fenvolin.jalbelor.share.model.ShareInfo;
import com.fenvolin.jalbelor.share.model.ShareInfoWechat;
import com.fenvolin.jalbelor.webview.R;
import com.qualator.framework.Framework;
import com.qualator.lib.webview.WDWebCreator;
import com.yl.lib.privacy_proxy.PrivacyProxyCall;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 *  webview Utility
 */
public class WebViewUtil {

    private static final Logger logger = LoggerFactory.getLogger(WebViewUtil.class.getSimpleName());
	private static Map<String, String> cacheMap = null;

	/**
	 * @description 如果APP已经安装,则打开有相关jumpurl
	 *
	 * @param packageName
	 * @param jumpUrl
	 */

	public static void openAppIfInstalled(Activity activity,String packageName, String jumpUrl) {
		// Does nothing when the package is not installed. Only "com.geili.fenvolin" gets
		// version-dependent handling; any other package is opened through a VIEW intent on
		// jumpUrl.
		if (WDAppUtils.isApllicationInstalled(Framework.appContext(), packageName)) {
			if ("com.geili.fenvolin".equals(packageName)) {
				openGeiliApp(activity, jumpUrl);
			} else {
				launchOtherApp(activity, jumpUrl);
			}
		}
	}

	/**
	 * Returns true once the intent was built and either started or answered with a toast for an
	 * unresolved link; returns false only for a null context, an empty url or an exception thrown
	 * while starting.
	 */
	public static boolean launchOtherApp(final Context context, final String url){

		boolean launchQualator = false;
		if(context == null || TextUtils.isEmpty(url)){
			return launchQualator;
		}
		try {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			ComponentName componentName = intent.resolveActivity(context.getPackageManager());
			if(componentName != null){
				context.startActivity(intent);
			}else{
				// Links with the weidianbuyer prefix get their own install hint; any other
				// unresolved link gets a generic missing-app toast.
				if(url.startsWith("weidianbuyer")){
					WDToastUtils.show(Framework.appContext(),"请去应用市场安装微店应用");
				}else{
					WDToastUtils.show(Framework.appContext(),"缺少相关应用，请确认安装相关应用后再调用");
				}
			}
			launchQualator = true;
		} catch (Exception e) {
			logger.e("launchOtherApp exception, activity not found!");
		}
		return launchQualator;
	}

	/**
	 * imgsJson must parse as a non-empty JSON array of strings, or a params-error toast replaces
	 * the share; the parsed list only validates it, and the raw JSON goes to the builder. An empty
	 * title becomes JalbeLor, a null jumpUrl becomes an empty string, and a missing share service
	 * skips sharing silently.
	 */
	public static void shareMultiPics(final Activity activity, final String title, final String jumpUrl, final String imgsJson) {
		String tempTitle = title;
		if(TextUtils.isEmpty(tempTitle)){
			tempTitle = "JalbeLor";
		}
		String tempJumpUrl = jumpUrl;
		if(tempJumpUrl == null){
			tempJumpUrl = "";
		}

		List<String> list = null;
		try {
			list = JSON.parseArray(imgsJson, String.class);
		} catch (Exception e) {
			logger.w("shareMultiPics gson exception",e);
		}
		if (list == null || list.isEmpty()){
			WDToastUtils.show(Framework.appContext(),R.string.webview_warn_share_params_error);
			return;
		}

		ShareInfoWechat.MultiImage multiImage = ShareInfo.newBuilder(tempTitle,"","","webview")
				.setJumpUrl(tempJumpUrl).expand().moment().toMultiImageMode()
				.setImageJsonArray(imgsJson).build();
		IShareService shareService = Framework.service("share_service");
		if(shareService != null){
			shareService.share(activity, multiImage);
		}
	}

	/**
	 * An empty copyText clears the clipboard and opens the app straight away. Otherwise the text
	 * is copied and, only if that succeeds, a dialog offers to open the app. Each failure, to copy
	 * or to open, ends in a toast.
	 */
	public static void copyTextAndPromptWechat(final Activity activity, final String title, final String alertMessage, final String copyText) {
		String tempTitle = title;
		if(tempTitle == null){
			tempTitle = "";
		}
		String tempAlertMessage = alertMessage;
		if(tempAlertMessage == null){
			tempAlertMessage = "";
		}

		if (TextUtils.isEmpty(copyText)) {
			WDSystemUtils.setClipBoardText(Framework.appContext(), "");
			if (!openWechat()) {
				WDToastUtils.show(Framework.appContext(),R.string.webview_wechat_uninstall);
			}
			return;
		}
		if (WDSystemUtils.setClipBoardText(Framework.appContext(), copyText)) {
			TextAlertDialog.Builder builder = new TextAlertDialog.Builder(activity);
			builder.setTitle(tempTitle);
			builder.setMessage(tempAlertMessage);

			builder.setNegativeButton(R.string.webview_cancel,new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}});
			builder.setPositiveButton(
					R.string.webview_goto_wechat,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(!openWechat()){
								WDToastUtils.show(Framework.appContext(),R.string.webview_wechat_uninstall);
							}
							dialog.dismiss();
						}
					});
			builder.create().show();

		} else {
			WDToastUtils.show(Framework.appContext(),R.string.webview_copy_content_failed);
		}

	}



	/**
	 * @description do open weixin
	 */
	public static boolean openWechat() {
		// Precondition: wx_service is registered, since the lookup result is called without a null
		// check.
		IWechatService wxServiceProxy = Framework.service("wx_service");
		return 	wxServiceProxy.openWXApp();
	}

	public static boolean copyToClipboard(String text){
		return WDSystemUtils.setClipBoardText(Framework.appContext(), text);
	}

	/**
	 * Rebuilds the query after clearing it: pairs whose decoded name is listed are dropped, as are
	 * pairs with an empty name. The rest are decoded and re-appended, so the builder encodes them
	 * again. Example: a?token=1&x=2&b gives a?x=2&b= because token is listed and the bare b gains
	 * an empty value.
	 */
	public static String removeSensitiveParams(String url) {
		if (TextUtils.isEmpty(url)) {
			return url;
		}

		Uri originUri = Uri.parse(url);

		String query = originUri.getEncodedQuery();
		// Without a query the url is returned exactly as given, not re-serialized.
		if (!TextUtils.isEmpty(query)) {
			Uri.Builder builder = originUri.buildUpon().clearQuery();

			List<String> paramsName = new ArrayList<String>();
			paramsName.add("appid");
			paramsName.add("kd_lon");
			paramsName.add("kd_lat");
			paramsName.add("kd_alt");
			paramsName.add("apiv");
			paramsName.add("timestamp");
			paramsName.add("push_status");
			paramsName.add("userID");
			paramsName.add("user_id");
			paramsName.add("userId");
			paramsName.add("userID");
			paramsName.add("wduserID");
			paramsName.add("wduss");
			paramsName.add("token");

			String[] params = query.split("&");
			for (String param : params) {
				if (param != null && param.length() != 0) {
					int equalIndex = param.indexOf('=');
					// A bare name that is not listed goes to the else branch and is kept as name=.
					if (equalIndex >= 0 || paramsName.contains(param)) {
						// a sensitive parameter without a value is dropped
						if (equalIndex < 0) {
							continue;
						}
						String key = Uri.decode(param.substring(0, equalIndex));
						if(TextUtils.isEmpty(key)){
							continue;
						}
						if (paramsName.contains(key)) {
							continue;
						}
						String value = "";
						// A trailing = as in k= keeps an empty value.
						if (equalIndex != param.length() - 1) {
							value = Uri.decode(param.substring(equalIndex + 1));
						}
						builder.appendQueryParameter(key, value);
					} else {
						builder.appendQueryParameter(Uri.decode(param), "");
					}
				}
			}

			url = builder.build().toString();
		}

		return url;
	}

	/**
	 * A versionCode of 3300 or above opens the url through a VIEW intent; older versions get only
	 * the launch intent, so the url is not passed. Any exception, a missing package included, is
	 * swallowed.
	 */
	private static void openGeiliApp(Context context,String url){

		try {
			PackageManager pm = Framework.appContext().getPackageManager();
			PackageInfo pi = PrivacyProxyCall.Proxy.getPackageInfo(pm,"com.geili.fenvolin",0);
			boolean jumpV30 = pi.versionCode>=3300;
			if(jumpV30){
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				context.startActivity(intent);
			}else{
				context.startActivity(pm.getLaunchIntentForPackage("com.geili.fenvolin"));
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Adds five fragments in order, ending with NetType: codes 0 to 3 map to WIFI, 2G, 3G and 4G,
	 * so code 2 adds NetType/3G. Any other code or an exception keeps Other, and no valid network
	 * gives Unavailable.
	 */
	public static void addUserAgents(Context context,WDWebCreator webviewCreator){

		webviewCreator.addUserAgent("platform/android");
		webviewCreator.addUserAgent(String.format("WDAPP(WD/%s)", WDAppUtils.getAppVersion(context)));
		webviewCreator.addUserAgent(String.format("appid/%s", WDAppUtils.getAppID(context)));
		webviewCreator.addUserAgent(String.format("apiv/%s", WDAppUtils.getAppApiv(context)));
		String netType = "Other";
		if(!WDHttpUtils.isNetworkAvalid(context)){
			netType = "Unavailable";
		}else{
			try {
				int netWorkType = WDHttpUtils.getNetworkType(context,WDHttpUtils.getNetworkInfo(context));
				switch (netWorkType) {
					case 0:
						netType = "WIFI";
						break;
					case 1:
						netType = "2G";
						break;
					case 2:
						netType = "3G";
						break;
					case 3:
						netType = "4G";
						break;
					default:
						break;
				}
			} catch (Exception e) {
				logger.d("getNetworkType exception", e);
			}
		}
		webviewCreator.addUserAgent(String.format("NetType/%s", netType));
	}

	public static boolean isActivityDestroyed(Activity activity) {
		boolean isDestroyed = false;
		// && binds tighter than ||, so this is (API 17+ && isDestroyed()) || isFinishing(): a
		// finishing activity counts as destroyed on every API level.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
				&& activity.isDestroyed()
				|| activity.isFinishing()) {
			isDestroyed = true;
		}
		return isDestroyed;
	}

}
