package com.qualator.lib.wdfinancial;

/**
 * Automatically generated file. Do not modify!
 */
public final class R {

    public static final class attr {
        private attr() {
        }

        public static final int PayLoadingInfoViewStyleAttr = 0x43020000;
    }

    public static final class color {
        private color() {
        }

        public static final int pay_gray04 = 0x4303000a;

        public static final int pay_top_bar_bg_color = 0x4303000b;

        public static final int pay_trans = 0x4303000c;

        public static final int wdb_black_60 = 0x43030048;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int pay_loading_view_bg = 0x43050031;
    }

    public static final class id {
        private id() {
        }

        public static final int webview = 0x4306001f;
    }

    public static final class layout {
        private layout() {
        }

        public static final int activity_financial = 0x43070000;

        public static final int pay_popup_window_loading_layout = 0x43070001;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static final int pay_loading1 = 0x43080000;

        public static final int pay_loading2 = 0x43080001;

        public static final int pay_loading3 = 0x43080002;

        public static final int pay_loading_logo = 0x43080003;
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 0x43090072;
    }

    public static final class style {
        private style() {
        }

        public static final int FinancialSDKTheme = 0x430a0000;

        public static final int PayBaseDialogTheme = 0x430a0001;

        public static final int PayLoadingInfoViewStyle = 0x430a0002;
    }

    public static final class xml {
        private xml() {
        }

        public static final int financial_file_paths = 0x430b0000;
    }
}
