package com.obmeren.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * An EditText that also gives its text without surrounding blanks.
 */
public class XEditText extends AppCompatEditText {
    public XEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * trim removes spaces and control characters at both ends only. Blanks inside the text stay.
     */
    public String getTrimmedString() {
        return getText().toString().trim();
    }
}
