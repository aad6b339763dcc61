// Stand-in for PinEntryEditText (com.alimuzaffar.lib.pin, not served by Maven here): only the members this app calls.
package com.alimuzaffar.lib.pin;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/** Code entry field; the app only uses the EditText behaviour it inherits. */
public class PinEntryEditText extends AppCompatEditText {
    public PinEntryEditText(Context context) {
        super(context);
    }

    public PinEntryEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinEntryEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
