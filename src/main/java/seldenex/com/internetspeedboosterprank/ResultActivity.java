/*
 * Reads a speed in KB/s from the launching intent, shows it with two decimals, switching to MB/s
 * above 1000, and lets the boost-again button reopen BoostingScreen with the same number.
 */
package seldenex.com.internetspeedboosterprank;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.text.DecimalFormat;

/**
 * Shows the measured download speed that BoostingScreen hands over under "downspeed", and leads
 * back to BoostingScreen with that same speed.
 */
public class ResultActivity extends Activity {
    TextView result_speed;
    Button boost_again;
    double sum_speed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        result_speed= findViewById(R.id.result_speed);
        boost_again= findViewById(R.id.boost_again);
        // A missing extra gives 0, which "#.00" prints as ".00KB/s" because that pattern has no
        // digit it must print before the point.
        sum_speed=getIntent().getDoubleExtra("downspeed",0);
        // Formatted as BoostingScreen shows a measured speed.
        DecimalFormat df=new DecimalFormat("#.00");
        // 2500 becomes "2.50MB/s", but exactly 1000 is not above the limit and stays
        // "1000.00KB/s".
        if(sum_speed>1000){
            result_speed.setText(df.format(sum_speed/1000)+"MB/s");
        } else {
            result_speed.setText(df.format(sum_speed)+"KB/s");
        }
        boost_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(ResultActivity.this,BoostingScreen.class);
                // The raw value is passed, not the divided one, so BoostingScreen always receives
                // KB/s.
                i.putExtra("downspeed",sum_speed);
                startActivity(i);
            }
        });
    }
}
