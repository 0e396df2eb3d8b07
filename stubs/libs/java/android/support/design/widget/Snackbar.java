// Stand-in for android.support.design.widget.Snackbar (design library, not served here): shows its text as a Toast.
package android.support.design.widget;

import android.view.View;
import android.widget.Toast;

public final class Snackbar {

    public static final int LENGTH_SHORT = -1;

    private final View mView;
    private final CharSequence mText;
    private final int mDuration;

    private Snackbar(View view, CharSequence text, int duration) {
        mView = view;
        mText = text;
        mDuration = duration;
    }

    public static Snackbar make(View view, CharSequence text, int duration) {
        return new Snackbar(view, text, duration);
    }

    public void show() {
        // A real LENGTH_INDEFINITE Snackbar stays until dismissed; here it becomes a long Toast.
        Toast.makeText(mView.getContext(), mText, mDuration == LENGTH_SHORT ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
    }
}
