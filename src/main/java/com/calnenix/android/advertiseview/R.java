package com.calnenix.android.advertiseview;

public final class R {
    public static final class style {
        public static final int AppBaseTheme = 2131427332;
        public static final int AppTheme = 2131427460;
    }
    public static final class string {
        public static final int app_name = 2131230747;
    }
    public static final class layout {
        public static final int view_advertise = 2130968732;
    }
    public static final class id {
        public static final int view_advertise_descriptionTV = 2131690058;
        public static final int view_advertise_indecatorView = 2131690057;
        public static final int view_advertise_loadingController = 2131690059;
        public static final int view_advertise_maskBarLayout = 2131690056;
        public static final int view_advertise_progressBar = 2131690060;
        public static final int view_advertise_tipsTV = 2131690061;
        public static final int view_advertise_viewPager = 2131690055;
    }
    public static final class drawable {
        public static final int ic_launcher = 2130837637;
        public static final int keep = 2130837687;
        public static final int shape_ad_info_bg = 2130837733;
    }
}
