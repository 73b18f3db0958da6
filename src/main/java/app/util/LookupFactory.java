package app.util;

public final class LookupFactory {
    private LookupFactory() {
    }

    public static <E extends Enum<E>> LookupMap<E> create(E[] values) {
        LookupMap<E> map = new LookupMap<>();
        for (E value : values) {
            map.put(value.name(), value);
        }
        return map;
    }
}
