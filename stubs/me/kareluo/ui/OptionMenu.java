/*
 * Stand-in for the popup-menu library me.kareluo.ui (not served by any registry here): an item of
 * a popup menu, with the members the app calls.
 */
package me.kareluo.ui;

public class OptionMenu {
    private final CharSequence title;
    private int id;

    public OptionMenu(CharSequence title) {
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public CharSequence getTitle() {
        return title;
    }
}
