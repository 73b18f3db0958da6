/*
 * Stand-in for the popup-menu library me.kareluo.ui (not served by any registry here): a popup
 * window beside an anchor view that lists option menus; a click goes to the listener, and the
 * popup closes when the listener has handled it.
 */
package me.kareluo.ui;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import java.util.List;

public class PopupMenuView {
    /**
     * Sides of the anchor a popup can take.
     */
    private static final int SITE_LEFT = 0;
    private static final int SITE_BELOW = 1;
    private static final int SITE_RIGHT = 2;
    private static final int SITE_ABOVE = 3;

    private final PopupWindow window;
    private final OptionMenuView menuView;
    private int[] sites = {SITE_BELOW};
    private OptionMenuView.OnOptionMenuClickListener listener;

    /**
     * menuRes and menu are where the library reads its first items; the app replaces the items
     * before each show, so they are not read here.
     */
    public PopupMenuView(Context context, int menuRes, Menu menu) {
        menuView = new OptionMenuView(context);
        menuView.setOnOptionMenuClickListener((position, item) -> {
            boolean handled = listener != null && listener.onOptionMenuClick(position, item);
            if (handled) {
                dismiss();
            }
            return handled;
        });
        window = new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
    }

    public void setMenuItems(List<OptionMenu> menus) {
        menuView.setOptionMenus(menus);
    }

    public void setOrientation(int orientation) {
        menuView.setOrientation(orientation);
    }

    public void setOnMenuClickListener(OptionMenuView.OnOptionMenuClickListener listener) {
        this.listener = listener;
    }

    /**
     * The sides to try, in order, until the popup fits in the anchor's window.
     */
    public void setSites(int... sites) {
        this.sites = sites;
    }

    public void show(View anchor) {
        menuView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int width = menuView.getMeasuredWidth();
        int height = menuView.getMeasuredHeight();
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        Rect frame = new Rect();
        anchor.getRootView().getWindowVisibleDisplayFrame(frame);
        int[] chosen = null;
        for (int site : sites) {
            int[] position = place(site, location, anchor, width, height);
            if (chosen == null) {
                chosen = position;
            }
            if (position[0] >= frame.left && position[1] >= frame.top
                    && position[0] + width <= frame.right && position[1] + height <= frame.bottom) {
                chosen = position;
                break;
            }
        }
        window.showAtLocation(anchor, Gravity.NO_GRAVITY, chosen[0], chosen[1]);
    }

    private static int[] place(int site, int[] location, View anchor, int width, int height) {
        switch (site) {
            case SITE_LEFT:
                return new int[]{location[0] - width, location[1]};
            case SITE_RIGHT:
                return new int[]{location[0] + anchor.getWidth(), location[1]};
            case SITE_ABOVE:
                return new int[]{location[0], location[1] - height};
            default:
                return new int[]{location[0], location[1] + anchor.getHeight()};
        }
    }

    /**
     * Highlights the item at index; -1 highlights none.
     */
    public void selectMenuItem(int index) {
        menuView.setSelection(index);
    }

    public boolean isShowing() {
        return window.isShowing();
    }

    public void dismiss() {
        window.dismiss();
    }
}
