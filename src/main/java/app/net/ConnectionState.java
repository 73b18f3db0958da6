package app.net;

import app.util.LookupFactory;
import app.util.LookupMap;

public enum ConnectionState {
    UNCERTAIN,
    CHECKING,
    SUCCESS,
    SUCCESS_RELAY,
    SUCCESS_REDIRECT,
    FAIL;

    /**
     * Created once at class load from all six constants, in declaration order.
     */
    private static final LookupMap lookup = LookupFactory.create(values());
}
