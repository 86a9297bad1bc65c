// Stand-in for the IM library's constants.
package com.fenvolin.lib.im;

public class IMConstants {
    public enum LoginUserType {
        USER_TYPE_BUYERS("buyers"),
        USER_TYPE_SELLER("seller");

        public final String value;

        LoginUserType(String value) {
            this.value = value;
        }
    }
}
