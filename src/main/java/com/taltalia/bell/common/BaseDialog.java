/*
 * Thin Dialog subclass, plus a callback interface reporting a selected position.
 */
package com.taltalia.bell.common;

import android.app.Dialog;
import android.content.Context;

public class BaseDialog extends Dialog {

    protected BaseDialog(Context context){
        super(context);
    }

    public interface OnSelectListener{
        void onSelect(int position);
    }
}
