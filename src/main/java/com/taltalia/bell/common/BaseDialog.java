package com.taltalia.bell.common;

import android.app.Dialog;

public class BaseDialog extends Dialog {

    protected BaseDialog(){
        super(null);
    }

    /**
     * Reports the index the user picked.
     */
    public interface OnSelectListener{
        void onSelect(int position);
    }
}
