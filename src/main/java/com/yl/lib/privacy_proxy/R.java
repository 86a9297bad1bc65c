package com.yl.lib.privacy_proxy;

public final class R {

    private R() {

    }

    public static final class id {
        private id() {

        }
        public static final int content = 0x43060001;
    }

}
