package com.weltedex.zg.gp;

/**
 * Resource identifiers for the app's res/ directory.
 */
@SuppressWarnings({"all", "SameParameterValue"})
public final class R
{
    private R() {}

    /** Resource references to view IDs. */
    public static final class id
    {
        private id() {}

        public static int unitySurfaceView = 0x7f0a0375;
    }

    /** Defines references to the application's icons. */
    public static final class mipmap
    {
        private mipmap() {}

        public static int ic_launcher = 0x7f0f0000;
        public static int ic_launcher_round = 0x7f0f0001;
        public static int ic_splash = 0x7f0f0002;
        public static int ic_stat_ic_notification = 0x7f0f0003;
    }

    /** Specifies resource references to user-facing text strings in your res/values/ XML files.  */
    public static final class string
    {
        private string() {}

        public static int FreeformWindowOrientation_landscape = 0x7f120001;
        public static int FreeformWindowOrientation_portrait = 0x7f120002;
        public static int FreeformWindowSize_maximize = 0x7f120003;
        public static int FreeformWindowSize_phone = 0x7f120004;
        public static int FreeformWindowSize_tablet = 0x7f120005;
        public static int app_name = 0x7f120065;
        public static int com_crashlytics_android_build_id = 2131623980;
        public static int default_notification_channel_id = 0x7f1200b6;
        public static int default_notification_channel_name = 0x7f1200b7;
        public static int default_web_client_id = 2131624027;
        public static int facebook_app_id = 0x7f1200d5;
        public static int facebook_client_token = 0x7f1200d6;
        public static int fb_login_protocol_scheme = 0x7f1200da;
        public static int game_view_content_description = 0x7f1200eb;
        public static int gcm_defaultSenderId = 2131624049;
        public static int google_api_key = 2131624057;
        public static int google_app_id = 2131624058;
        public static int google_crash_reporting_api_key = 2131624059;
        public static int google_storage_bucket = 2131624060;
        public static int project_id = 2131624083;
        public static int title_base_feature = 0x7f1201ba;
    }

    /** Specifies resource references to your styles and theme declarations.  */
    public static final class style
    {
        private style() {}

        public static int BaseUnityTheme = 0x7f130106;
        public static int UnityThemeSelector = 0x7f130236;
        public static int UnityThemeSelector_Translucent = 0x7f130237;
    }

    /** Defines references to your application's xml files. */
    public static final class xml
    {
        private xml() {}

        public static int backup_rules = 0x7f150000;
        public static int data_extraction_rules = 0x7f150002;
        public static int network_security_config = 0x7f150004;
    }
}
