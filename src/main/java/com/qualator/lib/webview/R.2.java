package com.qualator.lib.webview;

public final class R {
    private R() {
    }

    public static final class id {

        public static final int content = 0x43060001;

        private id() {
        }
    }

    public static final class string {

        public static final int app_name = 0x43090072;

        public static final int dialog_title_system_msg = 0x4309007c;

        public static final int capture_scan_text_header = 0x43090077;

        public static final int choose_photo_dialog_msg = 0x43090078;

        public static final int choose_photo_dialog_title = 0x43090079;

        public static final int have_no_camera_permission = 0x430900a6;

        public static final int have_no_sd_permission = 0x430900a7;

        public static final int js_camera = 0x430900c4;

        public static final int js_check_file = 0x430900c5;

        public static final int js_check_sd = 0x430900c6;

        public static final int js_gallery = 0x430900c7;

        public static final int jsbridge_file_read_fail = 0x430900c8;

        public static final int loading_video = 0x430900ca;

        public static final int not_support = 0x430900cb;

        private string() {
        }
    }

    public static final class layout {

        public static final int view_loading_video = 0x43070002;

        private layout() {
        }
    }

    public static final class style {

        public static final int WDWebviewLongClickDialog = 0x430a0007;

        private style() {
        }
    }

    public static final class xml {

        public static final int webview_provider_paths = 0x430b0002;

        private xml() {
        }
    }
}
