package app.net;

import app.util.LookupFactory;
import app.util.LookupMap;

public enum ConnectionMode {
    DIRECT,
    INDIRECT;

    /**
     * Created once at class load from both constants, in declaration order.
     */
    private static final LookupMap lookup = LookupFactory.create(values());
}
