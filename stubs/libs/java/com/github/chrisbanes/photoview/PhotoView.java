// Stand-in for com.github.chrisbanes.photoview.PhotoView (PhotoView library, not served here): an ImageView
// without zooming that reports a tap (a click on the view) to its OnPhotoTapListener, with the last touch
// position as fractions of the view (the centre, 0.5/0.5, when clicked without a touch).
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    private float mTapX = -1;
    private float mTapY = -1;

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPhotoTapListener(final OnPhotoTapListener listener) {
        setOnClickListener(listener == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float x = mTapX >= 0 && getWidth() > 0 ? mTapX / getWidth() : 0.5f;
                float y = mTapY >= 0 && getHeight() > 0 ? mTapY / getHeight() : 0.5f;
                mTapX = -1;
                mTapY = -1;
                listener.onPhotoTap(PhotoView.this, x, y);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mTapX = event.getX();
            mTapY = event.getY();
        }
        return super.onTouchEvent(event);
    }
}
