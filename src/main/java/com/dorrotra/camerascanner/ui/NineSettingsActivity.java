/*
 * Shows the settings screen. Two labels read the PDF page size and margin from PdfConfig, and a
 * switch stores the smart-crop flag in Prefs under "open_smart_crop". Tapping the size or margin
 * row opens a dialog with this activity as its listener. When a dialog reports a change,
 * onSettingChanged re-reads PdfConfig into the labels, logs the new value and closes that dialog.
 * The about row starts NineAboutActivity, and several actions log an Analytics event.
 */
package com.dorrotra.camerascanner.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorrotra.camerascanner.R;
import com.dorrotra.camerascanner.analytics.Analytics;
import com.dorrotra.camerascanner.analytics.AnalyticsParam;
import com.dorrotra.camerascanner.base.BaseActivity;
import com.dorrotra.camerascanner.prefs.Prefs;
import com.dorrotra.camerascanner.util.Logger;
import com.dorrotra.camerascanner.pdf.PdfConfig;
import com.dorrotra.camerascanner.view.DialogListeners;
import com.dorrotra.camerascanner.view.MarginDialog;
import com.dorrotra.camerascanner.view.SizeDialog;

public class NineSettingsActivity extends BaseActivity implements DialogListeners.DialogListener {

    @BindView(R.id.size) TextView mSize;
    @BindView(R.id.marginse) TextView mMarginse;
    @BindView(R.id.smart_crop_switch)
    SwitchCompat mSmartCropSwitch;
    /**
     * Each tap on the size row replaces this with a new dialog. onSettingChanged checks it,
     * together with isShowing, to tell which dialog sent the change.
     */
    private SizeDialog sizeDialog;
    private MarginDialog marginDialog;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Binding has to happen after setContentView and before refreshSettingViews, which reads
        // the bound TextViews and switch.
        ButterKnife.bind(this);
        addTitleButton(R.drawable.abc_ic_back, v -> onBackClick(v));
        setTitle(R.string.settings);
        setTitleFontSize(24);
        refreshSettingViews();
        Analytics.getInstance().logEvent("settings_page_show");
    }

    /**
     * finish only schedules the close, so the log call after it still runs.
     */
    private void onBackClick(View v) {
        finish();
        Analytics.getInstance().logEvent("settings_page_back");
    }

    /**
     * Called on create and after every dialog change. The format strings take the size label and
     * the margin value as their argument. The switch falls back to checked when the key has never
     * been stored.
     */
    private void refreshSettingViews() {
        mSize.setText(String.format(getResources().getString(R.string.pdfsize), PdfConfig.getPageSize().label));
        mMarginse.setText(String.format(getResources().getString(R.string.pdfmarginse), PdfConfig.getPageMargin().value));
        mSmartCropSwitch.setChecked(Prefs.getInstance().getBoolean("open_smart_crop", true));
        // Each call replaces the previous listener. The listener writes every user toggle straight
        // to Prefs, so no separate save step exists.
        mSmartCropSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                Logger.debug(tag, "isChecked:" + isChecked);
                Prefs.getInstance().putBoolean("open_smart_crop", isChecked);
            }
        });
    }

    @OnClick(R.id.settings_about)
    void forwardAboutPage() {
        startActivity(new Intent(this, NineAboutActivity.class));
        Analytics.getInstance().logEvent("settings_page_aboutus");
    }

    @OnClick(R.id.pdf_size)
    void forwarSizepage() {
        sizeDialog = new SizeDialog(NineSettingsActivity.this, R.style.LeDialog);
        sizeDialog.setListener(NineSettingsActivity.this);
        sizeDialog.show();
    }

    @OnClick(R.id.pdf_marginse)
    void forwarMarginsePage() {
        marginDialog = new MarginDialog(NineSettingsActivity.this, R.style.LeDialog);
        marginDialog.setListener(NineSettingsActivity.this);
        marginDialog.show();
    }

    @Override public void onSettingChanged(int index) {
        // Labels are refreshed first so they show the new PdfConfig values. Then the chosen value
        // is logged and the open dialog is dismissed.
        refreshSettingViews();
        // Only the dialog still showing is logged and dismissed. A dialog closed earlier keeps its
        // field but fails isShowing, so its value is not logged again.
        if (sizeDialog != null && sizeDialog.isShowing()) {
            Analytics.getInstance().logEvent("settings_page_size", new AnalyticsParam("settings_page_size", PdfConfig.getPageSize().label));
            sizeDialog.dismiss();
        }
        if (marginDialog != null && marginDialog.isShowing()) {
            Analytics.getInstance().logEvent("settings_page_margin", new AnalyticsParam("settings_page_margin", PdfConfig.getPageMargin().value));
            marginDialog.dismiss();
        }
    }
}
