package app.util;

import java.util.List;

public abstract class StringLists {

    // Returns the element at index, or the last one if index is past the end; "" if none
    public final static String getOrLast(List list, int index) {
        String val = "";
        if (list!=null && !list.isEmpty()) {
            // A negative index goes to get unchanged, and a non-String element fails the cast.
            val = (String) list.get(index < list.size() ? index : list.size()-1);
            if (val==null) val = "";
        }
        return val;
    }
}
