package uk.co.weldevan.gbehelper;

public final class R {
    public static final class string {
        public static final int gbe_app_name = 0x7f05007e;
    }
}
