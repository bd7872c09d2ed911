/*
 * Applies the font named by the customFont attribute (index 0 of the CustomFontForButton
 * styleable) to a TextView through UiUtils.setCustomFont, which keeps the default font when the
 * attribute is missing.
 */
package uk.co.weldevan.momenta.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import uk.co.weldevan.momenta.R;
import uk.co.weldevan.momenta.utils.UiUtils;

/**
 * A TextView with the custom font of its customFont attribute, as CustomFontForButton does it.
 */
public class CFTextView extends TextView {

	/**
	 * With no AttributeSet there is no font name to read, so this constructor keeps the default
	 * typeface.
	 */
	public CFTextView(Context context) {
		super(context);
	}

	public CFTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		UiUtils.setCustomFont(this, context, attrs,
				R.styleable.uk_co_weldevan_momenta_widgets_CustomFontForButton, 0);
	}

	public CFTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		UiUtils.setCustomFont(this, context, attrs,
				R.styleable.uk_co_weldevan_momenta_widgets_CustomFontForButton, 0);
	}
}
