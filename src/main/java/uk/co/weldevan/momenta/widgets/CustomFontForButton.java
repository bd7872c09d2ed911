/*
 * Button that applies a custom font when it is created from XML attributes, by handing itself, the
 * attribute set and this widget's styleable array to UiUtils.setCustomFont; a button built in code
 * with only a Context keeps the default font.
 */
package uk.co.weldevan.momenta.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import uk.co.weldevan.momenta.R;
import uk.co.weldevan.momenta.utils.UiUtils;

/**
 * This class equips a button with custom font
 * 
 */
public class CustomFontForButton extends Button {

	public CustomFontForButton(Context context) {
		super(context);
	}

	public CustomFontForButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		UiUtils.setCustomFont(
				this,
				context,
				attrs,
				R.styleable.uk_co_weldevan_momenta_widgets_CustomFontForButton,
				0);
	}

	public CustomFontForButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		UiUtils.setCustomFont(
				this,
				context,
				attrs,
				R.styleable.uk_co_weldevan_momenta_widgets_CustomFontForButton,
				0);
	}
}
