/*
 * Applies a bold condensed sans-serif typeface in its only constructor, which XML inflation uses.
 * This runs after super has read the attributes, so it replaces any typeface set in the layout.
 */
package com.ralvivan.media.militaryflashlight.llc.SplashExit;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * A TextView in the splash and exit screens' bold condensed face.
 */
public class FontTextView extends AppCompatTextView {

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.create("sans-serif-condensed", Typeface.BOLD));
    }
}
