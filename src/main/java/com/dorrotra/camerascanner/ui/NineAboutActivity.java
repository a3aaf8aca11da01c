/*
 * About screen with a back title button that finishes the activity, the about title, and a version
 * line made by formatting a fixed version string into the version resource.
 */
package com.dorrotra.camerascanner.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorrotra.camerascanner.R;
import com.dorrotra.camerascanner.base.BaseActivity;

public class NineAboutActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about);
        addTitleButton(R.drawable.abc_ic_back, this::onBackClick);
        setTitle(getResources().getString(R.string.about));
        setTitleFontSize(24);

        TextView versionView = findViewById(R.id.version);
        String formatText = getResources().getString(R.string.version);
        // The version is a literal here, not read from package info, so it changes only when this
        // string is edited.
        String text = String.format(formatText, "1.0.2");
        versionView.setText(text);
    }

    private void onBackClick(View view) {
        finish();
    }
}
