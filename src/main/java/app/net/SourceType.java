package app.net;

import app.util.LookupFactory;
import app.util.LookupMap;

public enum SourceType {
    LOCAL,
    IPv4,
    IPv6,
    NewXlogo,
    NewXlogoPageID,
    MEDIA_BROWSER,
    HIST_CF,
    FAN_YM;

    /**
     * Created once at class load from all eight constants, in declaration order.
     */
    private static final LookupMap lookup = LookupFactory.create(values());
}
