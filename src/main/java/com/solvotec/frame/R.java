package com.solvotec.frame;

public final class R {
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f090005;
        public static final int activity_vertical_margin=0x7f090006;
    }
    public static final class id {
        public static final int action_settings=0x7f0a01f8;
    }
    public static final class layout {
        public static final int activity_main=0x7f030004;
    }
    public static final class menu {
        public static final int main=0x7f0c0000;
    }
    public static final class string {
        public static final int action_settings=0x7f070008;
        public static final int app_name=0x7f070000;
        public static final int hello_world=0x7f070007;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f080000;
        public static final int AppTheme=0x7f080001;
    }
    public static final class xml {
        public static final int frame_config=0x7f050000;
    }
}
