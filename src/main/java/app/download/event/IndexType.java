package app.download.event;

import app.util.LookupFactory;
import app.util.LookupMap;

public enum IndexType {
    INDEX_SIMPLE,
    INDEX_STANDARD;

    /**
     * Created once at class load from both constants, in declaration order.
     */
    private static final LookupMap lookup = LookupFactory.create(values());
}
