// Stand-in for com.google.android.gms.oss.licenses.OssLicensesMenuActivity
// (play-services-oss-licenses, not served by any package registry). The real screen lists the
// licences its Gradle plugin gathers at build time; with no such plugin here it shows the screen's
// title only. Its library would declare it in the manifest; here the app's manifest must.
package com.google.android.gms.oss.licenses;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class OssLicensesMenuActivity extends AppCompatActivity {
    private static final String TITLE = "Open source licenses";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(TITLE);
        TextView title = new TextView(this);
        title.setText(TITLE);
        setContentView(title);
    }
}
