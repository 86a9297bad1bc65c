/*
 * Parcelable value holding one page option: a type code, a title, JSON parameters and a JS
 * callback. writeToParcel stores the type, the title and the parameter JSON as a string, and the
 * Parcel constructor reads them back in the same order and re-parses the string. The callback is
 * not parcelled and not used by equals or hashCode, so it is lost in a Parcel round trip and two
 * options with different callbacks can compare equal.
 */
package com.fenvolin.jalbelor.webview.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.qualator.lib.wdjsbridge.core.JSCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class WebPageOption implements Parcelable {

    public static final int TYPE_REFRESH = 0;
    public static final int TYPE_COPY_LINK = 1;
    public static final int TYPE_SHARE = 2;
    public static final int TYPE_COVER_SETTING = 3;
    public static final int TYPE_CUSTOM_LINK = 4;

    public int type;
    public String title;
    public JSONObject param;
    public JSCallback callback;

    /**
     * True only for the five TYPE_ constants 0 to 4; for example, 5 or -1 returns false.
     */
    public static boolean isValidType(int type) {
        return type == TYPE_REFRESH || type == TYPE_COPY_LINK || type == TYPE_SHARE
                || type == TYPE_COVER_SETTING || type == TYPE_CUSTOM_LINK;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(title);
        // A null param is written as a null string, and the reading constructor then leaves param
        // null.
        dest.writeString(param == null ? null : param.toString());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        WebPageOption other = (WebPageOption) obj;

        if (type != other.type) {
            return false;
        }

        if (title != null ? !title.equals(other.title) : other.title != null) {
            return false;
        }

        return param != null ? param.equals(other.param) : other.param == null;
    }

    @Override
    public int hashCode() {
        // Combines the same three fields that equals compares, so objects that are equal get the
        // same hash.
        int result = type;

        result = 31 * result + (title != null ? title.hashCode() : 0);

        result = 31 * result + (param != null ? param.hashCode() : 0);
        return result;
    }

    public static final Creator<WebPageOption> CREATOR = new Creator<WebPageOption>() {
        @Override
        public WebPageOption createFromParcel(Parcel source) {
            return new WebPageOption(source);
        }

        @Override
        public WebPageOption[] newArray(int size) {
            return new WebPageOption[size];
        }
    };

    protected WebPageOption(Parcel in) {
        type = in.readInt();
        title = in.readString();
        String paramStr = in.readString();
        if (!TextUtils.isEmpty(paramStr)) {
            try {
                // Malformed JSON is only printed as a stack trace, and param stays null.
                param = new JSONObject(paramStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public WebPageOption() {

    }
}
