package com.cydalio.whatsapp.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view used as a labelled action row.
 */
public class TextViewDrawableCompat extends AppCompatTextView {
    public TextViewDrawableCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
