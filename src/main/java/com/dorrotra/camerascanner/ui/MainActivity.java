/*
 * Home screen that hosts the documents fragment, keeps toolbar actions in step with its edit mode,
 * and opens the camera, album and settings screens. onCreate reuses or adds the fragment,
 * registers as its listener, and schedules a delayed remote config fetch that fills SmartHolder's
 * settings. Each delivered intent's extras are dispatched once, on the next onResume. Every resume
 * also schedules a check that may show a notify dialog. The static resumed flag follows the
 * onResume/onPause pair.
 */
package com.dorrotra.camerascanner.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorrotra.camerascanner.R;
import com.dorrotra.camerascanner.analytics.Analytics;
import com.dorrotra.camerascanner.async.AsyncRunner;
import com.dorrotra.camerascanner.base.BaseActivity;
import com.dorrotra.camerascanner.camera.NineCameraActivity;
import com.dorrotra.camerascanner.comom.Doc;
import com.dorrotra.camerascanner.config.AppConfig;
import com.dorrotra.camerascanner.dispatch.IntentDispatcher;
import com.dorrotra.camerascanner.docs.DocsController;
import com.dorrotra.camerascanner.docs.NineDocsFragment;
import com.dorrotra.camerascanner.prefs.Prefs;
import com.dorrotra.camerascanner.smart.SmartHolder;
import com.dorrotra.camerascanner.util.DateUtils;
import com.dorrotra.camerascanner.util.Logger;
import com.dorrotra.camerascanner.util.NotifyDialog;
import com.google.firebase.iid.FirebaseInstanceId;
import com.renrazo.sdk.ServiceConfigLoader;
import com.renrazo.sdk.manager.SdkManager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import sdk.network.request.RequestClient;

public class MainActivity extends BaseActivity implements NineDocsFragment.DocsListener, NotifyDialog.NotifyListener {
    @BindView(R.id.main_bridge)
    View mBridgeView;

    private NineDocsFragment docsFragment;
    /**
     * Set true in onResume and false in onPause; static, so it can be read without an instance.
     */
    public static boolean resumed;
    /**
     * Marks that the current intent's extras still need dispatching; onCreate and onNewIntent set
     * it, and the first onResume that dispatches clears it.
     */
    private boolean needsIntentHandling;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        tintManager.getConfig().apply();
        ButterKnife.bind(this);
        setHomeButtonEnabled(false);
        setTitle(getResources().getString(R.string.app_name));
        setTitleFontSize(24);
        setTitleColor(R.color.white);

        // After a configuration change the fragment manager restores the fragment, so it is looked
        // up before a new one is added; this avoids a second copy in main_content.
        docsFragment = (NineDocsFragment) getSupportFragmentManager().findFragmentById(R.id.main_content);
        if (docsFragment == null) {
            docsFragment = new NineDocsFragment();
            getSupportFragmentManager().beginTransaction().
                    add(R.id.main_content, docsFragment).
                    commit();
        }
        // The controller is built around the fragment and not kept in a field; this runs on every
        // onCreate, including when the fragment was restored.
        new DocsController(docsFragment);
        // This registration lets onEditModeChanged and onDataChanged drive the toolbar; onDestroy
        // removes it.
        docsFragment.addListener(this);

        Analytics.getInstance().logEvent("main_page_show");
        needsIntentHandling = true;
        loadSmartConfig();
    }

    // Fetches the service account credentials from the remote config and stores them for later use.
    private void loadSmartConfig() {
        // The fetch is posted with a 1000 ms delay instead of running inline in onCreate.
        AsyncRunner.postDelayed(new Runnable() {
            @Override
            public void run() {
                ServiceConfigLoader.load(new RequestClient.Callback() {
                    // Failures are ignored, and SmartHolder keeps whatever settings it already
                    // had.
                    @Override
                    public void onError(String message) {

                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            // Expected shape: a service_209 object holding a configs array whose
                            // first element carries a json_config string. A missing service_209
                            // object leaves the settings untouched; a missing configs array or
                            // malformed json_config throws and is caught below.
                            JSONObject dataObj = response.optJSONObject("service_209");
                            if (dataObj != null) {
                                JSONArray dataArray = dataObj.optJSONArray("configs");
                                if (dataArray.length() > 0) {
                                    JSONObject json = dataArray.optJSONObject(0);
                                    String jsonRaw = json.optString("json_config");
                                    // json_config holds JSON as a string, so it is parsed a second
                                    // time to reach the credential fields.
                                    json = new JSONObject(jsonRaw);
                                    String clientId = json.optString("client_id");
                                    String clientEmail = json.optString("client_email");
                                    String pk = json.optString("private_key");
                                    String pkID = json.optString("private_key_id");
                                    AppConfig config = new AppConfig();
                                    config.clientEmail = clientEmail;
                                    config.clientId = clientId;
                                    config.privateKey = pk;
                                    config.privateKeyId = pkID;
                                    // A fresh AppConfig replaces SmartHolder's settings as a
                                    // whole; optString yields empty strings for absent fields, not
                                    // null.
                                    SmartHolder.getInstance().settings = config;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, 119, 209);
            }
        }, 1000);
    }

    /**
     * Runs 1200 ms after each resume and shows at most one dialog; the over-a-day prompt takes
     * precedence over the previewed-or-shared prompt.
     */
    private void maybeShowNotify() {
        AsyncRunner.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The activity may have closed during the delay, so no dialog is attached to an
                // activity on its way out.
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                // install_app_over_day_frist_open defaults to true. The first branch therefore
                // fires whenever install_time counts as over a day old, until that flag is stored
                // as false.
                if (DateUtils.isMoreThanOneDay(Prefs.getInstance().getLong("install_time", 0L))
                        && Prefs.getInstance().getBoolean("install_app_over_day_frist_open", true)) {
                    NotifyDialog.show(MainActivity.this, NotifyDialog.NotifyType.INSTALL_TIME_IS_MORE_THAN_24_HOURS,
                            MainActivity.this);
                } else if (Prefs.getInstance().getBoolean("is_previewd", false)
                        || Prefs.getInstance().getBoolean("is_shared", false)) {
                    NotifyDialog.show(MainActivity.this, NotifyDialog.NotifyType.SHOW_NOTIFY_MORE_THAN_2_TIMES,
                            MainActivity.this);
                }
            }
        }, 1200);
    }

    @OnClick(R.id.main_camera)
    void clickCamera() {
        Analytics.getInstance().logEvent("main_camera_click");
        Intent intent = new Intent(this, NineCameraActivity.class);
        intent.putExtra("orgin_from_main", true);
        startActivity(intent);
    }

    @OnClick(R.id.main_album)
    void clickAlbum() {
        Analytics.getInstance().logEvent("main_local_click");
        Intent intent = new Intent(this, NineAlbumSelectActivity.class);
        // NineAlbumSelectActivity reads this flag and then skips reading a doc extra, so photos
        // picked from here are saved with a null doc.
        intent.putExtra("orgin_from_main", true);
        startActivity(intent);
    }

    void openSettings() {
        Analytics.getInstance().logEvent("main_settings_click");
        Intent intent = new Intent(this, NineSettingsActivity.class);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Back first leaves edit mode; it closes the activity only when not editing.
        if (docsFragment != null && docsFragment.isEditMode()) {
            docsFragment.setEditMode(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see this newest intent, including the dispatch in
        // onResume; otherwise they would see the intent that created the activity.
        setIntent(intent);
        needsIntentHandling = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // The flag is cleared before dispatch, so each intent's extras are dispatched once even
        // though onResume runs on every return to this screen.
        if (needsIntentHandling) {
            Logger.debug(tag, "fcm token:" + FirebaseInstanceId.getInstance().getToken());
            needsIntentHandling = false;
            IntentDispatcher.getInstance().dispatch(this, getIntent().getExtras());
        }
        // Unlike the dispatch, the notify check is scheduled on every resume.
        maybeShowNotify();
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // docsFragment is set in onCreate, so it is non-null here; SdkManager is released along
        // with the home screen.
        docsFragment.removeListener(this);
        SdkManager.getInstance().release();
    }

    @Override
    public void onEditModeChanged(boolean isEditMode) {
        refreshToolbarButtons();
        // The bridge view is hidden while editing and shown otherwise.
        mBridgeView.setVisibility(isEditMode ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onDataChanged(List<Doc> docs) {
        refreshToolbarButtons();
    }

    /**
     * Rebuilds the actions from scratch on each call, so repeated edit-mode or data changes never
     * stack duplicates. It adds one mode-specific button (multiselect in edit mode, edit
     * otherwise), then settings, which is always added.
     */
    private void refreshToolbarButtons() {
        clearTitleActions();
        if (docsFragment != null) {
            if (docsFragment.isEditMode()) {
                addTitleAction(R.drawable.abc_ic_multiselect, this::onMultiSelectClick);
            } else {
                addTitleAction(R.drawable.abc_ic_edit2, this::onEditClick);
            }
        }
        addTitleAction(R.drawable.ic_main_settings, this::onSettingsClick);
    }

    private void onMultiSelectClick(View view) {
        if (docsFragment != null) {
            docsFragment.toggleSelectAll();
        }
    }

    private void onEditClick(View view) {
        if (docsFragment != null) {
            docsFragment.setEditMode(true);
            Analytics.getInstance().logEvent("main_docedit_click");
        }
    }

    private void onSettingsClick(View view) {
        openSettings();
    }

    @Override
    public void onPromptClosed() {
        // The keyboard is hidden 50 ms after the prompt closes, not immediately.
        AsyncRunner.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideKeyboard();
            }
        }, 50);
    }
}
