/*
 * Modal progress dialog built from a layout with an animated GIF view inserted at its top, and
 * managed through static show overloads. Each call with show true builds a new dialog, stores it
 * in one shared static field and shows it, while a call with show false dismisses whatever dialog
 * that field holds. The shorter overloads fill in false for indeterminate and cancelable and null
 * for the cancel listener.
 */
package uk.co.weldevan.momenta.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import uk.co.weldevan.momenta.R;
import uk.co.weldevan.momenta.widgets.animatedgifs.GifView;

public class CustomProgressDialog extends Dialog{
	public CustomProgressDialog(Context context) {
		super(context, R.style.NewDialog);
	}
	/**
	 * Most recently created dialog; it is what show returns and what a hide call dismisses, so it
	 * stays null until the first show.
	 */
	private static CustomProgressDialog dialog;
	
	public static CustomProgressDialog show(Context context, 
            boolean show,
            CharSequence title,
            CharSequence message) {
		return show(context, show, title, message, false);
	}
	
    
    public static CustomProgressDialog show(Context context, 
            boolean show,
            CharSequence title,
            CharSequence message,
            boolean indeterminate) {
		
		return show(context, show, title, message, indeterminate, false, null);
	}
    
    public static CustomProgressDialog show(Context context, 
            boolean show,
            CharSequence title,
            CharSequence message,
            boolean indeterminate,
            boolean cancelable) {
		
		return show(context, show, title, message, indeterminate, cancelable, null);
	}
    
    public static CustomProgressDialog show(Context context, 
            boolean show,
            CharSequence title,
            CharSequence message,
            boolean indeterminate,
            boolean cancelable,
            DialogInterface.OnCancelListener cancelListener){
		
		if (show) {
			dialog = new CustomProgressDialog(context);
			// Set title
			dialog.setTitle(title);
			dialog.setCancelable(cancelable);
			dialog.setOnCancelListener(cancelListener);

			LinearLayout view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog_custom_anim, null, false);
			// Index 0 places the GIF ahead of the inflated layout's own children, and the 220 by
			// 220 size is in pixels.
			view.addView(new GifView(context), 0, 
					new ViewGroup.LayoutParams(220,220)
			);
			dialog.addContentView(view, 
					new ViewGroup.LayoutParams(300,ViewGroup.LayoutParams.WRAP_CONTENT));
			dialog.show();
		} else if(dialog != null){
			try{
				dialog.dismiss();
			}catch(Exception e){}
		}
		
		return dialog;
	}
    
}
