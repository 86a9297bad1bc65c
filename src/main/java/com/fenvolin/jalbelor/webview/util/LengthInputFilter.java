/*
 * Input filter that caps text at maxLength, counting characters outside 0x00-0xff twice; an
 * insertion that would exceed the cap is rejected whole, with an optional toast.
 */
package com.fenvolin.jalbelor.webview.util;

import android.text.InputFilter;
import android.text.Spanned;

import com.fenvolin.android.lib.wdutils.WDToastUtils;
import com.qualator.framework.Framework;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LengthInputFilter implements InputFilter {

	private int maxLength;
	private int lastLength;

	private String toastMessage;

	public LengthInputFilter(int maxLength) {
		this.maxLength = maxLength;
	}

	public void setToastMessage(String toastMessage) {
		this.toastMessage=toastMessage;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		// Any character outside 0x00-0xff counts twice, because getLength adds one on top of
		// String.length(). For example, "ab中" counts 3 + 1 = 4. The range of dest being replaced
		// is not counted.
		String kept = new StringBuilder(dest).delete(dstart, dend).toString();
		int declength = getLength(kept) + kept.length();
		int sourcelength = getLength(source.toString()) + source.toString().length();
		int sumlength = declength + sourcelength;
		// Nothing is truncated: with maxLength 5 and kept text "abc", source "中" makes 5 and
		// passes, but "中中" makes 7 and is replaced by an empty string.
		if(sumlength > maxLength) {
			lastLength = declength;
			if(toastMessage != null && toastMessage.length()>0) {
				WDToastUtils.show(Framework.appContext(),toastMessage);
			}
			return "";
		}else {
			lastLength = sumlength;
			return source;
		}
	}

	/**
	 * groupCount is zero for this pattern, so the inner loop adds one per match.
	 */
	public static int getLength(String c) {
		int len = 0;
		Pattern p = Pattern.compile("[^\\x00-\\xff]");
		Matcher m = p.matcher(c);
		while (m.find()) {
			for (int i = 0; i <= m.groupCount(); i++) {
				len = len + 1;
			}
		}
		return len;
	}
}
