/*
 * Builds a focusable popup over a list of icon options and places it centred above a tapped view.
 * The constructor inflates the content, picks a width from the screen's orientation and estimates
 * the height used for placement. showViewUp then shows or closes the popup, and a list tap hands
 * the position to the listener given through setCustomViewlistener.
 */
package com.selrivel.philipswelcomeeye.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selrivel.philipswelcomeeye.R;
import com.selrivel.philipswelcomeeye.adapter.VideoPlayingModeAdapter;
import com.selrivel.philipswelcomeeye.utils.ScreenUtils;

/**
 * Popup listing the icon options above an anchor view. It reports the tapped position through
 * CustomViewlistener and then closes.
 */
public class SelectPopupWindow extends PopupWindow {

    private Context context;

    private View conentView;

    private TextView textView;
    
    private TextView tv_adddev;

    private CustomViewlistener customViewlistener;

    private ListView listView;

    /**
     * popupHeight is an estimate of the shown height, used only to lift the popup above its
     * anchor.
     */
    private int popupWidth, popupHeight;

    public SelectPopupWindow(final Context context, String title, int[] icons, int selectedPosition) {
        super();
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        conentView = inflater.inflate(R.layout.adddev_dialog, null);
        setContentView(conentView);
        conentView.setBackgroundColor(context.getResources().getColor(R.color.black_10_transparent));
        textView = (TextView) conentView.findViewById(R.id.tv_dialog_title);
        tv_adddev = (TextView) conentView.findViewById(R.id.tv_adddev);
        // Both text views are hidden, leaving only the list visible.
        tv_adddev.setVisibility(View.GONE);
        textView.setText(title);
        textView.setVisibility(View.GONE);
        listView = (ListView) conentView.findViewById(R.id.lv_adddev);
        listView.setAdapter(new VideoPlayingModeAdapter(context, icons, selectedPosition));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener must be set before any item is tapped; after reporting the
                // position, the popup closes itself.
                customViewlistener.selectItem(position);
                dismiss();
            }
        });
        int h = ScreenUtils.getScreenHeight(context);
        int w = ScreenUtils.getScreenWidth(context);
        // Landscape screens get an eighth of the width and portrait screens a quarter; a 1080 ×
        // 1920 portrait screen gives 270 px.
        if (w > h) {
            setWidth(w / 8);
        } else {
            setWidth(w / 4);
        }
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        update();
        setBackgroundDrawable(new ColorDrawable(0));
        conentView.measure(0, 0);
        // The content is measured with no constraints, and the estimate is three times that height
        // plus 50 px; a 60 px measure gives 230 px.
        popupHeight = conentView.getMeasuredHeight() * 3 + 50;
        popupWidth = getWidth();

    }

    public void setCustomViewlistener(CustomViewlistener customViewlistener) {
        this.customViewlistener = customViewlistener;
    }

    public void showViewUp(View view) {
        // Calling this while the popup is shown closes it, so the same control toggles the popup.
        if (!isShowing()) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            // x centres the popup over the anchor, and y puts its estimated bottom at the anchor's
            // top: an anchor at (100, 800) that is 200 px wide, with a 270 × 230 popup, gives (65,
            // 570).
            showAtLocation(view, Gravity.NO_GRAVITY, location[0] + view.getWidth() / 2 - popupWidth / 2, location[1] - popupHeight);
        } else {
            dismiss();
        }
    }

    public interface CustomViewlistener {
        void selectItem(int position);
    }
}
