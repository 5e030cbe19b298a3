package com.garlario.mobilesdk;

public final class R {
    private R() {}
    public static final class id {
        private id() {}
        public static int cancelButton = 2131230856;
    }
    public static final class layout {
        private layout() {}
        public static int bottom_sheet_bottom = 2131427357;
    }
}
