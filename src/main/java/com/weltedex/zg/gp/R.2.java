package com.weltedex.zg.gp;

public final class R
{
    private R() {}

    public static final class id {
        private id() {}
        public static int unitySurfaceView = 2131231256;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 2131492864;
        public static int ic_launcher_round = 2131492865;
        public static int ic_splash = 2131492866;
        public static int ic_stat_ic_notification = 2131492867;
    }

    public static final class string {
        private string() {}
        public static int FreeformWindowOrientation_landscape = 2131623936;
        public static int FreeformWindowOrientation_portrait = 2131623937;
        public static int FreeformWindowSize_maximize = 2131623938;
        public static int FreeformWindowSize_phone = 2131623939;
        public static int FreeformWindowSize_tablet = 2131623940;
        public static int app_name = 2131623970;
        public static int com_crashlytics_android_build_id = 2131623980;
        public static int default_notification_channel_id = 2131624025;
        public static int default_notification_channel_name = 2131624026;
        public static int default_web_client_id = 2131624027;
        public static int facebook_app_id = 2131624028;
        public static int facebook_client_token = 2131624029;
        public static int fb_login_protocol_scheme = 2131624030;
        public static int game_view_content_description = 2131624048;
        public static int gcm_defaultSenderId = 2131624049;
        public static int google_api_key = 2131624057;
        public static int google_app_id = 2131624058;
        public static int google_crash_reporting_api_key = 2131624059;
        public static int google_storage_bucket = 2131624060;
        public static int project_id = 2131624083;
        public static int title_base_feature = 2131624094;
    }

    public static final class style {
        private style() {}
        public static int BaseUnityTheme = 2131689642;
        public static int UnityThemeSelector = 2131689768;
        public static int UnityThemeSelector_Translucent = 2131689769;
    }

    public static final class xml {
        private xml() {}
        public static int backup_rules = 2131820544;
        public static int data_extraction_rules = 2131820546;
        public static int network_security_config = 2131820547;
    }
}
