// Stand-in for com.rengwuxian.materialedittext.MaterialEditText (MaterialEditText library, not served here):
// a plain EditText (no floating label or Material styling).
package com.rengwuxian.materialedittext;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class MaterialEditText extends EditText {

    public MaterialEditText(Context context) {
        super(context);
    }

    public MaterialEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
