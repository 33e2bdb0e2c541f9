package weltatra.android.locus.addon.publiclib;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int ic_gowalla=0x7f020000;
        public static final int ic_launcher=0x7f020001;
    }
    public static final class string {
        public static final int app_name=0x7f030000;
        public static final int choose=0x7f030008;
        public static final int end=0x7f03000b;
        public static final int error=0x7f030002;
        public static final int error_connection=0x7f03000c;
        public static final int find_around=0x7f03000e;
        public static final int foursquare_detail_name=0x7f030011;
        public static final int foursquare_name=0x7f03000d;
        public static final int gowalla_name=0x7f030012;
        public static final int install_locus=0x7f030001;
        public static final int loading=0x7f030003;
        public static final int loading_location=0x7f030006;
        public static final int loading_text=0x7f030007;
        public static final int loading_text_foursquare=0x7f03000f;
        public static final int loading_text_gowalla=0x7f030013;
        public static final int no_venues=0x7f030010;
        public static final int places_from=0x7f030004;
        public static final int pls_enable_network_position=0x7f030009;
        public static final int search=0x7f030005;
        public static final int settings=0x7f03000a;
    }
    public static final class style {
        public static final int Theme_FoursquareLocus=0x7f040000;
    }
}
