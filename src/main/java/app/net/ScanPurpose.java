package app.net;

import app.util.LookupFactory;
import app.util.LookupMap;

public enum ScanPurpose {
    FOR_MEDIA,
    FOR_BROWSER,
    FOR_QRCODE;

    /**
     * Created once at class load from all three constants, in declaration order.
     */
    private static final LookupMap lookup = LookupFactory.create(values());
}
