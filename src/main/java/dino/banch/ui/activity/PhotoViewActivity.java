/*
 * Shows one image full screen from the URL passed in the launching Intent, with a loading overlay
 * that hides once Picasso finishes, whether it succeeds or fails. Tapping the surrounding
 * container or the photo itself closes the activity. onCreate must read the Intent before building
 * the views, because initViews uses photoUrl.
 */
package dino.banch.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import dino.banch.R;
import dino.banch.base.BaseCustomStatusBarActivity;

public class PhotoViewActivity extends BaseCustomStatusBarActivity {

    private String photoUrl;
    private RelativeLayout rl_loding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view);

        initIntentData();
        initViews();
    }

    private void initViews() {
        LinearLayout photoViewLlContainer = (LinearLayout) findViewById(R.id.photo_view_ll_container);
        rl_loding = (RelativeLayout) findViewById(R.id.photo_view_rl_loding);
        PhotoView photoViewPhotoView = (PhotoView) findViewById(R.id.photo_view_photo_view);

        // A missing or empty URL is swapped for a fixed non-empty string, so Picasso always gets a
        // non-empty path; a failed load then shows the launcher icon through error().
        if (TextUtils.isEmpty(photoUrl)) photoUrl = "photoUrl";
        Log.d("banc", "initViews: photoUrl ".concat(photoUrl));

        // Both cache policies skip cached copies, so the image is fetched again each time the
        // activity opens.
        Picasso.with(this)
                .load(photoUrl)
                .error(R.mipmap.ic_launcher)
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .networkPolicy(NetworkPolicy.NO_CACHE)
                .into(photoViewPhotoView, new Callback() {
                    @Override
                    public void onSuccess() {
                        // Both callbacks hide the overlay, so it never stays on screen once a load
                        // has finished.
                        rl_loding.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {
                        rl_loding.setVisibility(View.GONE);
                    }
                });

        photoViewLlContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        photoViewPhotoView.setOnPhotoTapListener(new OnPhotoTapListener() {
            @Override
            public void onPhotoTap(ImageView view, float x, float y) {
                finish();
            }
        });
    }

    @Override
    protected void operationStatusBar() {
        // Hands the status-bar treatment to the base class's invadeStatusBar.
        invadeStatusBar();
    }

    /**
     * The "photoUrl" key must match the one initIntentData reads.
     */
    public static void startPhotoViewActivity(Context context, String photoUrl) {
        Intent intent = new Intent();
        intent.setClass(context, PhotoViewActivity.class);
        intent.putExtra("photoUrl", photoUrl);
        context.startActivity(intent);
    }

    private void initIntentData() {
        Intent intent = getIntent();
        photoUrl = intent.getStringExtra("photoUrl");
    }
}
