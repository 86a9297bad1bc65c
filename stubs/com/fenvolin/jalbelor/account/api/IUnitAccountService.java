// Stand-in for the account module's service ("unitAccount_service"): sign-in state and login cookies.
package com.fenvolin.jalbelor.account.api;

public interface IUnitAccountService {
    boolean isSubAccount();

    String getUserType();

    /** Renews the login token; false when that is not possible. */
    boolean refreshTokenSync();

    /** Puts the login cookies into the web view cookie store; false when there are none. */
    boolean setCookies();
}
