// Stand-in for the account library's entry (reached by reflection from CookieUtil): sign-in state and login
// info from the SharedStorage ACCOUNT store (sp_key_unit_account_isLogin, _cookies, _token, _userId).
package com.jalnelix.android.lib.wdaccount.export;

import com.fenvolin.jalbelor.account.UnitAccountServiceImpl;
import com.jalnelix.android.lib.wdaccount.core.model.ACLoginInfo;

public class ACHelper {

    public static boolean isLogin() {
        return UnitAccountServiceImpl.flag(UnitAccountServiceImpl.KEY_IS_LOGIN);
    }

    /** The signed-in user's info, or null when not signed in. */
    public static ACLoginInfo loadLoginInfo() {
        if (!isLogin()) {
            return null;
        }
        return new ACLoginInfo(UnitAccountServiceImpl.text(UnitAccountServiceImpl.KEY_COOKIES),
                UnitAccountServiceImpl.text(UnitAccountServiceImpl.KEY_TOKEN),
                UnitAccountServiceImpl.text("sp_key_unit_account_userId"));
    }
}
