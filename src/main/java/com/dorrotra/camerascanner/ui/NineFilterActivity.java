/*
 * Lets the user pick a filter for one document and save it. The Doc and a from_main flag come from
 * the launching intent, and the activity finishes when the Doc is missing. The filter fragment is
 * reused if the fragment manager already restored one into filter_content; otherwise it is created
 * and added, so recreating the screen does not stack a second copy. The done action logs the
 * chosen filter name and asks the fragment to save, and the back button logs and finishes.
 */
package com.dorrotra.camerascanner.ui;

import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;

import com.dorrotra.camerascanner.R;
import com.dorrotra.camerascanner.analytics.Analytics;
import com.dorrotra.camerascanner.analytics.AnalyticsParam;
import com.dorrotra.camerascanner.base.BaseActivity;
import com.dorrotra.camerascanner.comom.Doc;
import com.dorrotra.camerascanner.filter.FilterItem;
import com.dorrotra.camerascanner.filter.NineFilterFragment;
import com.dorrotra.camerascanner.util.Logger;

public class NineFilterActivity extends BaseActivity implements View.OnClickListener {

    private Doc doc;
    private boolean fromMain;
    private NineFilterFragment filterFragment;

    private int doneButtonId;
    /**
     * Reset in onCreate and set on the first done tap, so repeated taps call saveFilter only once.
     */
    boolean submitted;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        submitted = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        ButterKnife.bind(this);
        doc = getIntent().getParcelableExtra("doc");
        fromMain = getIntent().getBooleanExtra("from_main", false);
        if (doc == null) {
            finish();
            return;
        }
        // Looks up by container ID to find a fragment restored after the screen was recreated.
        filterFragment = ((NineFilterFragment) getSupportFragmentManager().findFragmentById(R.id.filter_content));
        if (filterFragment == null) {
            filterFragment = NineFilterFragment.newInstanceWithDoc(doc, fromMain);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.filter_content, filterFragment)
                    .commit();
        }
        addTitleButton(R.drawable.abc_ic_back, this);
        // The returned ID is kept because onClick compares against it to recognise the done
        // action.
        doneButtonId = addTitleAction(R.drawable.selector_ic_ok, this);
        setTitle("");
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == doneButtonId) {
            Logger.debug(tag, "btnDoneId");
            if (filterFragment != null && !submitted) {
                FilterItem item = filterFragment.getCurrentFilter();
                Analytics.getInstance().logEvent("cemera_single_filtersure",
                        new AnalyticsParam("cemera_single_filtersure", item.name.toLowerCase()));
                submitted = true;
                filterFragment.saveFilter();
            }
        } else if (view.getId() == R.id.iv_back) {
            Analytics.getInstance().logEvent("cemera_single_filterback");
            finish();
        }
    }
}
