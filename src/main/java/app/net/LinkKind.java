package app.net;

import app.util.LookupFactory;
import app.util.LookupMap;

public enum LinkKind {
    CF, IP, FAN;

    /**
     * Created once at class load from CF, IP and FAN, in declaration order.
     */
    private static final LookupMap lookup = LookupFactory.create(values());
}
