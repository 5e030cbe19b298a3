package androidx.coordinatorlayout;

public final class R {
    private R() {}

    public static final class attr {
        public static int coordinatorLayoutStyle = 2130903364;
        public static int keylines = 2130903637;
        public static int layout_anchor = 2130903653;
        public static int layout_anchorGravity = 2130903654;
        public static int layout_behavior = 2130903655;
        public static int layout_dodgeInsetEdges = 2130903704;
        public static int layout_insetEdge = 2130903717;
        public static int layout_keyline = 2130903718;
        public static int statusBarBackground = 2130904071;

        private attr() {}
    }

    public static final class id {
        public static int bottom = 2131230837;
        public static int end = 2131230966;
        public static int left = 2131231051;
        public static int none = 2131231139;
        public static int right = 2131231183;
        public static int start = 2131231260;
        public static int top = 2131231323;

        private id() {}
    }

    public static final class style {
        public static int Widget_Support_CoordinatorLayout = 2131821660;

        private style() {}
    }

    public static final class styleable {
        public static int[] CoordinatorLayout = {2130903637, 2130904071};
        public static int[] CoordinatorLayout_Layout = {16842931, 2130903653, 2130903654, 2130903655, 2130903704,
                2130903717, 2130903718};
        public static int CoordinatorLayout_Layout_android_layout_gravity;
        public static int CoordinatorLayout_Layout_layout_anchor = 1;
        public static int CoordinatorLayout_Layout_layout_anchorGravity = 2;
        public static int CoordinatorLayout_Layout_layout_behavior = 3;
        public static int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
        public static int CoordinatorLayout_Layout_layout_insetEdge = 5;
        public static int CoordinatorLayout_Layout_layout_keyline = 6;
        public static int CoordinatorLayout_keylines;
        public static int CoordinatorLayout_statusBarBackground = 1;

        private styleable() {}
    }
}
