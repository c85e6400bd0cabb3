package com.evtelix.musicmagic.aar.common;

public final class R {
    public static final class string
    {
        public static final int init_go_to_settings=0x7f080092;
        public static final int init_need_permission_seriously_desc=0x7f080093;
        public static final int init_no_permission_desc=0x7f080094;
        public static final int init_no_permission_title=0x7f080095;
    }
}
