package com.qualator.lib.webview;

public final class R {
    private R() {
    }

    public static final class id {
        public static final int content = 1124466689;

        private id() {
        }
    }

    public static final class layout {
        public static final int view_loading_video = 1124532226;

        private layout() {
        }
    }

    public static final class string {
        public static final int app_name = 1124663410;
        public static final int capture_scan_text_header = 1124663415;
        public static final int choose_photo_dialog_msg = 1124663416;
        public static final int choose_photo_dialog_title = 1124663417;
        public static final int dialog_title_system_msg = 1124663420;
        public static final int have_no_camera_permission = 1124663462;
        public static final int have_no_sd_permission = 1124663463;
        public static final int js_camera = 1124663492;
        public static final int js_check_file = 1124663493;
        public static final int js_check_sd = 1124663494;
        public static final int js_gallery = 1124663495;
        public static final int jsbridge_file_read_fail = 1124663496;
        public static final int loading_video = 1124663498;
        public static final int not_support = 1124663499;

        private string() {
        }
    }

    public static final class style {
        public static final int WDWebviewLongClickDialog = 1124728839;

        private style() {
        }
    }

    public static final class xml {
        public static final int webview_provider_paths = 1124794370;

        private xml() {
        }
    }
}
