package com.zenbetra.taste.app.frame;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.zenbetra.taste.R;
import com.zenbetra.taste.app.base.AutoInjector;
import com.zenbetra.taste.app.base.TBaseActivity;

/**
 * About the app: its logo, name and the installed version, opened from the settings screen.
 */
public class AboutUsActivity extends TBaseActivity {

    @AutoInjector.ViewInject(R.id.version)
    private TextView version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        setCustomTitleText(R.string.about_us);

        // Read from the package info, as CommonMethod reads the version code.
        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            version.setText("V" + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
