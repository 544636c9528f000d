// Stand-in for the support library's AppCompatActivity, which no registry reached here serves.
// MainActivity calls only members that android.app.Activity already has.
package android.support.v7.app;

import android.app.Activity;

/**
 * Unlike the library class, adds nothing to Activity.
 */
public class AppCompatActivity extends Activity {
}
