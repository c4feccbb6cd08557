package zendesk.belvedere;

public final class R {

    public static final class string {
        public static final int belvedere_sdk_fpa_suffix_v2 = 2131886479;
        public static final int status_bar_notification_info_overflow = 2131887085;
    }
}
