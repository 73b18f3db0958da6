/*
 * Stand-in for the popup-menu library me.kareluo.ui (not served by any registry here): the list
 * of items a popup shows, one text a row, the selected one highlighted.
 */
package me.kareluo.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class OptionMenuView extends LinearLayout {

    public interface OnOptionMenuClickListener {
        boolean onOptionMenuClick(int position, OptionMenu menu);
    }

    private static final int NORMAL_BACKGROUND = Color.parseColor("#E0222222");
    private static final int SELECTED_BACKGROUND = Color.parseColor("#E01565C0");

    private OnOptionMenuClickListener listener;

    public OptionMenuView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public void setOnOptionMenuClickListener(OnOptionMenuClickListener listener) {
        this.listener = listener;
    }

    public void setOptionMenus(List<OptionMenu> menus) {
        removeAllViews();
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < menus.size(); i++) {
            final int position = i;
            final OptionMenu menu = menus.get(i);
            TextView item = new TextView(getContext());
            item.setText(menu.getTitle());
            item.setTextColor(Color.WHITE);
            item.setGravity(Gravity.CENTER);
            item.setPadding(padding, padding, padding, padding);
            item.setBackgroundColor(NORMAL_BACKGROUND);
            item.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onOptionMenuClick(position, menu);
                }
            });
            addView(item);
        }
    }

    /**
     * Highlights the item at index; -1 highlights none.
     */
    public void setSelection(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setBackgroundColor(i == index ? SELECTED_BACKGROUND : NORMAL_BACKGROUND);
        }
    }
}
