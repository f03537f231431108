/*
 * Measures download speed by timing a full read of one remote image on a background task and shows
 * the result. Each boost click then runs a 0-to-100 progress animation, driven by a runnable that
 * reposts itself on the main-thread handler. At step 100 the animation shows the measured speeds
 * raised by a random percentage. The fetch task, the animation and the interstitial close listener
 * share the fields sum_speed and up_speeed, and the upload figure is derived as a quarter of the
 * download figure. When the activity is started with a "downspeed" extra, it skips measuring and
 * shows a boosted result from that value at once.
 */
package seldenex.com.internetspeedboosterprank;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Random;

public class BoostingScreen extends Activity {
    Button boost,btntoast;
    TextView down_speed,up_speed,toasttext;
    LinearLayout layout;
    long aftertime,b4time;
    ProgressBar progressbar;
    /**
     * sum_speed holds the measured download speed in bytes per millisecond, or zero when the fetch
     * failed or gave an out-of-range value; up_speeed is derived from it.
     */
    double sum_speed=0,up_speeed=0,speed,delay=1000;
    /**
     * Current animation step, shared with the runnable; it counts up to 100 and is set back to 0
     * when a run ends.
     */
    int progress=0;
    Handler handler = new Handler();
    Runnable R_startanim;
    /**
     * anim_speed is the delay in milliseconds between animation steps; it starts at 300, and
     * onPostExecute sets it to 50.
     */
    int imgsize,check_numbrs=0,anim_speed=300,check_anim_type=0;
    InputStream imgread;
    Integer linkSpeed;
    ProgressDialog mProgressDialog;
    ProgressDialog progressDialog;
    InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boosting_screen);
        boost = findViewById(R.id.boost);
        down_speed= findViewById(R.id.down_speed);
        up_speed= findViewById(R.id.up_speed);
        progressbar= findViewById(R.id.progressBar);
        layout= findViewById(R.id.layouttoast);
        btntoast= findViewById(R.id.btntoast);
        toasttext= findViewById(R.id.toasttext);

        // Look up the AdView as a resource and load a request.
        AdView mAdView = findViewById(R.id.adView1);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        // The result screen opens only after the interstitial is dismissed, and it reads sum_speed
        // at that moment.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                Intent i=new Intent(BoostingScreen.this,ResultActivity.class);
                i.putExtra("downspeed",sum_speed);
				startActivity(i);
            }
        });
        // Loading starts here so that isLoaded can already be true when a boost run reaches step
        // 100.
        requestNewInterstitial();
        // With an incoming speed, boosted values are shown straight away and no fresh measurement
        // is made.
        if(getIntent().getExtras()!=null){
            sum_speed=getIntent().getExtras().getDouble("downspeed");
            up_speeed=sum_speed/4;
            anim_speed=50;

            DecimalFormat df=new DecimalFormat("#.00");
            // The boosted download is sum + (sum/20*random)/10, i.e. sum*(1+random/200); for
            // example sum 800 and random 60 give 800+240 = 1040, shown as "1.04MB/s", while the
            // upload 200 becomes 200+40 = 240, shown as ".24MB/s".
            int random= randInt(50, 90);
            // The unit for both figures is chosen by the boosted download value alone.
            if (sum_speed+(((sum_speed/20)*random)/10)>1000) {
                down_speed.setText(df.format((sum_speed+(((sum_speed/20)*random)/10))/1000)+"MB/s");
                up_speed.setText(df.format((up_speeed+(((up_speeed/30)*random)/10))/1000) +"MB/s");
            } else {
                down_speed.setText(df.format(sum_speed+(((sum_speed/20)*random)/10))+"kb/s");
                up_speed.setText(df.format(up_speeed+(((up_speeed/30)*random)/10))+"kb/s");
            }
            boost.setText("Boosted");
            layout.setVisibility(View.VISIBLE);
            toasttext.setText("Internet Speed:  " + "Boosted: " + random
                    + "%");
        }else{
            // Without an incoming speed, the speed is measured once when the screen opens.
            new calculate_speed().execute();
        }
        boost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without an active connection the click does nothing.
                if (isOnline()) {
                    // The measurement and the animation run in parallel; step 100 uses whatever
                    // sum_speed the task has stored by then.
                    new calculate_speed().execute();
                    check_anim_type=0;
                    layout.setVisibility(View.VISIBLE);
                    toasttext.setText("Boosting Speed...");
                    start_anim();
                }
            }
        });

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }
    /**
     * Opens a store page or a share chooser with fixed text; true is returned for any item,
     * handled or not.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            case R.id.moreapps:
                Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse( "https://play.google.com/store/apps/developer?id=ExampleDeveloper" ) );
                startActivity( browse );
                break;

            case R.id.share:
                Intent i = new Intent(android.content.Intent.ACTION_SEND);

                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_SUBJECT, "Internet Booster");
                String sAux = "\nLet me recommend you this application\n\n";
                sAux = sAux + "https://play.google.com/store/apps/details?id=seldenex.com.internetspeedboosterprank \n\n";
                i.putExtra(Intent.EXTRA_TEXT, sAux);

                startActivity(Intent.createChooser(i, "choose one"));
                break;


        }
    return true;
    }
    /**
     * Returns true only when there is an active network that is connected or connecting; a null
     * active network gives false.
     */
    public  boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager)getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }
    /**
     * Each run of the runnable draws the current progress, toggles the button icon every tenth
     * step, increments progress and schedules the next step, until step 100 shows the outcome.
     */
    public void start_anim(){
        R_startanim=new Runnable() {
            @Override
            public void run() {
                progressbar.setProgress(progress);
                if (progress != 100) {
                    // At steps 0, 10, ..., 90 the icon flips between up and down, decided by
                    // comparing drawable constant states.
                    if(progress%10==0){
                        if(btntoast.getBackground().getConstantState().equals(getDrawable(R.mipmap.up).getConstantState()))
                            btntoast.setBackgroundResource(R.mipmap.down);
                        else
                            btntoast.setBackgroundResource(R.mipmap.up);

                    }
                    boost.setText(progress + "%");
                    progress++;
                    startTimer();
                } else {
                    // A zero speed covers a failed fetch and an out-of-range result. Progress is
                    // reset here and after a boost, so the next click starts again from 0.
                    if (sum_speed == 0) {
                        down_speed.setText("0kb/s");
                        up_speed.setText("0kb/s");
                        boost.setText("TRY AGAIN");
                        anim_speed = 300;
                        progress = 0;
                        progressbar.setProgress(0);
                        handler.removeCallbacks(R_startanim);
                    } else {
                        // The same boost formula as in onCreate, with a new random draw from 50 to
                        // 90.
                        DecimalFormat df = new DecimalFormat("#.00");
                        int random = randInt(50, 90);
                        if (sum_speed + (((sum_speed / 20) * random) / 10) > 1000) {
                            down_speed.setText(df.format((sum_speed + (((sum_speed / 20) * random) / 10)) / 1000) + "MB/s");
                            up_speed.setText(df.format((up_speeed + (((up_speeed / 30) * random) / 10)) / 1000) + "MB/s");
                        } else {
                            down_speed.setText(df.format(sum_speed + (((sum_speed / 20) * random) / 10)) + "kb/s");
                            up_speed.setText(df.format(up_speeed + (((up_speeed / 30) * random) / 10)) + "kb/s");
                        }
                        boost.setText("Boosted");
                        layout.setVisibility(View.VISIBLE);
                        toasttext.setText("Internet Speed:  " + "Boosted: " + random
                                + "%");
                        // The bar ends at the random draw (50..90), not at 100.
                        progressbar.setProgress(random);
                        // Both paths pass sum_speed to ResultActivity; when no ad is ready it
                        // opens directly.
                        if (mInterstitialAd.isLoaded()) {
                            mInterstitialAd.show();
                        } else {
                            Intent i = new Intent(BoostingScreen.this, ResultActivity.class);
                            i.putExtra("downspeed", sum_speed);
                            startActivity(i);

                        }

                        // Progress is reset and no further step is posted, so the next click
                        // starts from 0.
                        progress = 0;
                        handler.removeCallbacks(R_startanim);
                    }
                }
            }
        };
        handler.postAtTime(R_startanim, System.currentTimeMillis()+anim_speed);
        handler.postDelayed(R_startanim, anim_speed);
    }
    /**
     * Schedules the next animation step anim_speed milliseconds ahead.
     */
    public void startTimer() {
        handler.postAtTime(R_startanim, System.currentTimeMillis()+anim_speed);
        handler.postDelayed(R_startanim, anim_speed);
    }

    /**
     * Builds a request with a test device and loads the interstitial; it is called only from
     * onCreate.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Shows a blocking dialog, downloads on a worker thread, then stores and shows the speed on
     * the UI thread.
     */
    class calculate_speed extends AsyncTask<Void,Void,Void>
    {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Kept in a field so that onPostExecute can dismiss it.
            progressDialog = ProgressDialog.show(BoostingScreen.this, "","Please wait...", true);

        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Timed in nanoseconds from opening the connection until the whole image is read.
                b4time = System.nanoTime();
                URL url = new URL("http://www.helpinghomelesscats.com/images/cats/Mindy.JPG");
                InputStream in = url.openConnection().getInputStream();
                BufferedInputStream imgread = new BufferedInputStream(in, 8192);
                byte[] buffer = new byte[8192];
                int count;
                imgsize=0;
                // Only the byte count is kept; the content is discarded and imgsize ends as the
                // total length.
                while ((count = imgread.read(buffer)) != -1) {
                    imgsize += count;
                }
                imgread.close();
                aftertime = System.nanoTime();
                // delay is in milliseconds, so the speed in bytes per millisecond is in KB/s.
                delay = (aftertime - b4time) / 1000000.0;
                // Example: 500,000 bytes in 250 ms gives 2000 bytes per ms, shown as "2.00MB/s".
                speed = imgsize/delay;
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure to connect or read leaves speed at 0; onPostExecute then overwrites
                // anim_speed with 50.
                speed=0;
                anim_speed=2;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();
            // Only speeds strictly between 0 and 1,000,000 are kept; anything else becomes zero,
            // so the animation ends with TRY AGAIN.
            if (speed > 0&&speed<1000000) {
                sum_speed=speed;
                up_speeed = speed / 4;
            } else {
                sum_speed=0;
                up_speeed=0;
            }
            anim_speed=50;
            DecimalFormat df=new DecimalFormat("#.00");
            // Above 1000 KB/s the value is divided by 1000 and shown in MB/s; exactly 1000 stays
            // in KB/s.
            if(sum_speed>1000){
                down_speed.setText(df.format(sum_speed/1000)+"MB/s");
                up_speed.setText(df.format(up_speeed/1000)+"MB/s");
            } else {
                down_speed.setText(df.format(sum_speed)+"KB/s");
                up_speed.setText(df.format(up_speeed)+"KB/s");
            }
        }
    }
    /**
     * Needs max >= min, because nextInt throws for a bound of zero or less; 50..90 gives 41
     * possible values.
     */
    public static int randInt(int min, int max) {

        // NOTE: Usually this should be a field rather than a method
        // variable so that it is not re-seeded every call.
        Random rand = new Random();

        // nextInt is normally exclusive of the top value,
        // so add 1 to make it inclusive
        return rand.nextInt((max - min) + 1) + min;
    }
    /**
     * The first press sets the flag and shows a toast; a second press within 2000 ms sends the
     * user to the home screen and finishes this activity.
     */
    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
            return;
        }
        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(BoostingScreen.this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce=false;
            }
        }, 2000);
    }

    /**
     * Set by a first back press and cleared by the delayed runnable 2 seconds later.
     */
    boolean doubleBackToExitPressedOnce=false;
}
