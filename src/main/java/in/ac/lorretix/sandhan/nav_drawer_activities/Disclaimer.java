/*
 * Displays the disclaimer string resource, parsed as HTML so its markup is styled, without a title
 * bar.
 */
package in.ac.lorretix.sandhan.nav_drawer_activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.Window;
import android.widget.TextView;

import in.ac.lorretix.sandhan.R;

public class Disclaimer extends AppCompatActivity {
    private TextView disclaimer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Window features cannot be requested once content exists, so this call comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_disclaimer);

        disclaimer = (TextView) findViewById(R.id.disclaimer);

        disclaimer.setText(Html.fromHtml(getString(R.string.disclaimer)));
    }
}
