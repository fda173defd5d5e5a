/*
 * A bare Dialog subclass that only forwards its two constructors to Dialog and declares a callback
 * reporting the index of a chosen item; it adds no layout or behavior of its own.
 */
package com.selrivel.philipswelcomeeye.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class SelectListDialog extends Dialog {
	
	public SelectListDialog(Context context) {
		super(context);
	}

	 protected SelectListDialog(Context context, boolean cancelable,
	 DialogInterface.OnCancelListener cancelListener) {
     super(context, cancelable, cancelListener);
     }
	 
	 public interface SelectListDialogListener
	 {
	 public void selectItem(int item);
	 }

}
