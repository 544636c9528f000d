/*
 * Runs a storage scan screen. A click handler takes a storage root from an environment variable,
 * resets the counters and log, and starts Scan_Activity as a service with that path. While the
 * activity is resumed, a broadcast receiver reads a string extra from each incoming intent and
 * updates the alert, path, counter and log views. The counters are shared state: the click
 * handlers reset them and the receiver increments them. Because the receiver is registered in
 * onResume and removed in onPause, messages sent while the screen is paused are never shown.
 */
package solutions.nsd.cleanstorage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;

public class MainActivity extends AppCompatActivity {
    private AdView mAdView;
    TextView tv_path , tv_found , tv_moved , em_folder , log ;
    LinearLayout alert_view , lay_log ;
    /**
     * Running totals for the current scan; each goes back to zero only when a new scan starts.
     */
    int found,moved,empty ;
    private BroadcastReceiver mReceiver;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Keeps the display awake the whole time this window is shown, not only while a scan runs.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mAdView.loadAd(adRequest);
        tv_path=findViewById(R.id.textView4);
        tv_found=findViewById(R.id.textView5);
        tv_moved=findViewById(R.id.textView6);
        em_folder=findViewById(R.id.textView7);
        log=findViewById(R.id.textView8);
        alert_view = findViewById(R.id.alert_window);
        lay_log=findViewById(R.id.lay_log);

    }



    @Override
    protected void onResume() {
        super.onResume();
        // Any broadcast with the MAIN action that passes the permission check below is handled
        // here, whatever its sender.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each message from the scan service starts with a marker telling which view to update
                String msg_for_me = intent.getStringExtra("solutions.nsd.cleanstorage");


                if(msg_for_me.equals("show_alert")){
                    alert_view.setVisibility(View.VISIBLE);
                }
                if(msg_for_me.equals("hide_alert")){
                    alert_view.setVisibility(View.GONE);
                    lay_log.setVisibility(View.VISIBLE);

                }

                // These checks are separate ifs, not else-ifs, so a message that contains several
                // markers updates several views. The marker is replaced by the localized path
                // label and a space; for example, the marker followed by "/storage/x" is shown as
                // the label, a space, and "/storage/x".
                if(msg_for_me.contains("50060482030145_")){
                    tv_path.setText(msg_for_me.replace("50060482030145_",getResources().getString(R.string.path)+" "));

                }
                if(msg_for_me.contains("77777778888889955466244_")){
                    // The pre-increment means the first matching message already displays 1, not
                    // 0.
                    tv_found.setText(getResources().getString(R.string.found)+" "+Integer.toString(++found));

                }
                if(msg_for_me.contains("456456464346543545434867648745645456")){
                    tv_moved.setText(getResources().getString(R.string.moved)+" "+Integer.toString(++moved));

                }
                if(msg_for_me.contains("444546486484898489789787897897984212132132")){
                    em_folder.setText(getResources().getString(R.string.em_folder)+" "+Integer.toString(++empty));

                }
                if(msg_for_me.contains("write_log_155252546648822_")){
                    // Appends the text with its marker removed, followed by a separator line. The
                    // log is only cleared when a new scan starts, so it grows with every message.
                    log.setText(log.getText().toString()+"\n"+msg_for_me.replace("write_log_155252546648822_","")+"\n**************");

                }

            }
        };

        // Only apps signed like this one hold the permission, so no other app reaches the receiver.
        registerReceiver(mReceiver, filter, getPackageName() + ".permission.SCAN_MESSAGES", null);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Matches the registration in onResume, so a receiver is never registered twice.
        unregisterReceiver(mReceiver);
    }


    /**
     * Does nothing while the alert view is visible. Otherwise it reads EXTERNAL_STORAGE, and if
     * that variable is unset or the directory does not exist, it shows a toast instead of
     * scanning.
     */
    public void c_s_i(View view){
        if(alert_view.getVisibility()==View.GONE) {
            String path = System.getenv("EXTERNAL_STORAGE");
            File folder = path != null ? new File(path) : null;

            boolean success = folder != null && folder.exists();
            if (success) {
                Log.e("Click c_s_i", "internal storage exist.");

                found = 0;
                moved = 0;
                empty = 0;
                log.setText("");
                // The counters and log are reset before the service starts, so counts from an
                // earlier scan never mix with the new one.
                Intent i = new Intent(getBaseContext(), Scan_Activity.class);
                i.putExtra("path", folder.getAbsolutePath().toString());
                startService(i);
            } else {
                Log.e("Click c_s_i", "internal storage not exist.");
                Toast.makeText(getApplicationContext(),getResources().getString(R.string.nf_internal),Toast.LENGTH_LONG).show();
            }
        }
    }






    /**
     * Works the same way as c_s_i but reads SECONDARY_STORAGE and uses its own error message.
     */
    public void c_s_e(View view){
        if(alert_view.getVisibility()==View.GONE) {
            String path = System.getenv("SECONDARY_STORAGE");
            File folder = path != null ? new File(path) : null;

            boolean success = folder != null && folder.exists();
            if (success) {
                Log.e("Click c_s_e", "external storage exist.");

                found = 0;
                moved = 0;
                empty = 0;
                log.setText("");
                Intent i = new Intent(getBaseContext(), Scan_Activity.class);
                i.putExtra("path", folder.getAbsolutePath().toString());
                startService(i);
            } else {
                Log.e("Click c_s_e", "external storage not exist.");
                Toast.makeText(getApplicationContext(),getResources().getString(R.string.nf_external),Toast.LENGTH_LONG).show();

            }
        }
    }


    /**
     * Hides the log and relaunches the app. c_log_ok1 does exactly the same.
     */
    public void c_log_ok(View view){
        lay_log.setVisibility(View.GONE);
        restartFirstActivity();

    }
    public void c_log_ok1(View view){
        lay_log.setVisibility(View.GONE);
        restartFirstActivity();

    }

    /**
     * Starts the package's launcher intent with NEW_TASK and CLEAR_TOP, so activities above the
     * launch activity in the task are cleared.
     */
    private void restartFirstActivity() {
        Intent i = getApplicationContext().getPackageManager().getLaunchIntentForPackage( getApplicationContext().getPackageName() );
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity( i );
    }
}
