package com.taltalia.bell.widget;

import android.content.Context;
import android.view.View;

import com.selrivel.philipswelcomeeye.widget.SelectPopupWindow;

/**
 * The program's icon popup (SelectPopupWindow) under the names this version calls.
 */
public class IconPopupMenu extends SelectPopupWindow {

    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }

    public IconPopupMenu(Context context, String title, int[] icons, int selectedPosition) {
        super(context, title, icons, selectedPosition);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        setCustomViewlistener(listener::onItemSelected);
    }

    /** Shows the popup above the anchor, or closes it when it is showing. */
    public void show(View anchor) {
        showViewUp(anchor);
    }
}
