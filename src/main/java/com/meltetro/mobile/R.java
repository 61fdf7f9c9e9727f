package com.meltetro.mobile;

public final class R {
    private R() {}

    public static final class color {
        private color() {}
        public static int black = 0x7f050021;
        public static int purple_200 = 0x7f050307;
        public static int purple_500 = 0x7f050308;
        public static int purple_700 = 0x7f050309;
        public static int teal_200 = 0x7f050316;
        public static int teal_700 = 0x7f050317;
        public static int white = 0x7f05031c;
    }

    public static final class drawable {
        private drawable() {}
        public static int ic_launcher_background = 0x7f0700a6;
        public static int ic_launcher_foreground = 0x7f0700a7;
    }

    public static final class font {
        private font() {}
        public static int material_icons = 0x7f080000;
    }

    public static final class id {
        private id() {}
        public static int tag_callback_id = 0x7f0901db;
        public static int tag_long_press_cb = 0x7f0901dd;
        public static int tag_node_id = 0x7f0901de;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 0x7f0e0000;
        public static int ic_launcher_foreground = 0x7f0e0001;
        public static int ic_launcher_round = 0x7f0e0002;
    }

    public static final class string {
        private string() {}
        public static int app_name = 0x7f10001e;
    }

    public static final class style {
        private style() {}
        public static int Theme_AndroidPHP = 0x7f11020f;
    }

    public static final class xml {
        private xml() {}
        public static int backup_rules = 0x7f130000;
        public static int data_extraction_rules = 0x7f130001;
        public static int file_paths = 0x7f130002;
        public static int network_security_config = 0x7f130004;
    }
}
