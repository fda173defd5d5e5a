/*
 * A Button whose typeface is swapped for the bundled regular font: both setTypeface overloads
 * discard the typeface given and load the asset font. The style argument is still passed on.
 */
package com.selrivel.philipswelcomeeye.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class FontButton extends Button {

    public FontButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public FontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FontButton(Context context) {
        super(context);
    }

    @Override
    public void setTypeface(Typeface tf) {
        super.setTypeface(createTypeface(getContext(), "fonts/centrale_sans_regular.otf"));
    }

    @Override
    public void setTypeface(Typeface tf, int style) {
        super.setTypeface(createTypeface(getContext(), "fonts/centrale_sans_regular.otf"), style);
    }

    private Typeface createTypeface(Context context, String fontPath) {
        // Creates a new Typeface from the assets each time, so each setTypeface call loads the
        // font file anew.
        return Typeface.createFromAsset(context.getAssets(), fontPath);
    }
}
