package com.melsatra.insta360.export2;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int translate = 0x7f070144;

        private drawable() {
        }
    }

    public static final class string {
        public static final int app_name = 0x7f0f003a;

        private string() {
        }
    }
}
