// Stand-in for android.support.v7.app.AppCompatActivity (appcompat-v7, not served here):
// a FragmentActivity (android.app.Activity underneath); no AppCompat API is used by the app.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
}
