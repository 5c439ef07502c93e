package com.smaato.SOMA;

import android.content.Context;
import android.widget.TextView;

/** The view that shows a text ad inside a SOMABanner. */
public class SOMATextBanner extends TextView {

	public SOMATextBanner(Context context) {
		super(context);
	}

	public void setbgColor(int color) {
		setBackgroundColor(color);
	}

}
