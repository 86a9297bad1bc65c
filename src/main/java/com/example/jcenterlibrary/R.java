package com.example.jcenterlibrary;

public final class R {
    public static final class string {
        public static final int app_name = 0x43090072;

        private string() {}
    }

    public static final class id {
        public static final int content = 0x43060001;

        private id() {}
    }
}
