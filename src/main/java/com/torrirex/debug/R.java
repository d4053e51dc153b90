package com.torrirex.debug;

public final class R {

    private R() {
    }

    public static final class drawable {
        private drawable() {
        }

        public static int background = 2131230848;
        public static int ic_stat_notification = 2131230982;
        public static int launch_background = 2131230984;
        public static int splash = 2131231062;
    }


    public static final class mipmap {
        private mipmap() {
        }

        public static int ic_launcher = 2131755008;
        public static int ic_launcher_round = 2131755009;
    }


    public static final class raw {
        private raw() {
        }

        public static int res_custom_notification = 2131886081;
    }


    public static final class string {
        private string() {
        }

        public static int default_web_client_id = 2131951682;
        public static int gcm_defaultSenderId = 2131951746;
        public static int google_api_key = 2131951747;
        public static int google_app_id = 2131951748;
        public static int google_crash_reporting_api_key = 2131951749;
        public static int google_storage_bucket = 2131951750;
        public static int project_id = 2131951861;
    }


    public static final class style {
        private style() {
        }

        public static int LaunchTheme = 2132017475;
        public static int NormalTheme = 2132017496;
    }


    public static final class xml {
        private xml() {
        }

        public static int network_security_config = 2132148230;
    }

}
