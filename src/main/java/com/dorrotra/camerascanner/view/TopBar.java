package com.dorrotra.camerascanner.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrotra.camerascanner.R;

/**
 * The title bar of every screen (R.id.titlebar): a back button on the left (view id R.id.iv_back),
 * the title, an optional custom view and the action buttons on the right. With a spinner set, a tap
 * on the title opens the item list.
 */
public class TopBar extends RelativeLayout {
    private ImageView backView;
    private TextView titleView;
    private ViewGroup customContainer;
    private LinearLayout actionContainer;
    private String[] spinnerItems;
    private SpinnerListener spinnerListener;

    public TopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_topbar, this, true);
        backView = findViewById(R.id.iv_back);
        titleView = findViewById(R.id.topbar_title);
        customContainer = findViewById(R.id.topbar_custom);
        actionContainer = findViewById(R.id.topbar_actions);
    }

    /**
     * Shows the back button with the given icon. A second call replaces icon and listener.
     */
    public void setBackButton(int drawableResId, View.OnClickListener listener) {
        backView.setImageResource(drawableResId);
        backView.setOnClickListener(listener);
        backView.setVisibility(View.VISIBLE);
    }

    /**
     * Adds an icon button at the right end and returns its view id, the id the listener sees.
     */
    public int addAction(int drawableResId, View.OnClickListener listener) {
        ImageView action = new ImageView(getContext());
        action.setScaleType(ImageView.ScaleType.CENTER);
        action.setImageResource(drawableResId);
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        action.setLayoutParams(new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
        return addActionView(action, listener);
    }

    /**
     * Adds the view at the right end and returns its id; a view without an id gets a new one.
     */
    public int addActionView(View view, View.OnClickListener listener) {
        if (view.getId() == View.NO_ID) {
            view.setId(View.generateViewId());
        }
        view.setOnClickListener(listener);
        actionContainer.addView(view);
        return view.getId();
    }

    public void clearActions() {
        actionContainer.removeAllViews();
    }

    /**
     * Puts the view between the title and the actions, replacing an earlier one.
     */
    public void setCustomView(View view, View.OnClickListener listener) {
        customContainer.removeAllViews();
        view.setOnClickListener(listener);
        customContainer.addView(view);
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    /**
     * The size is in sp.
     */
    public void setTitleFontSize(int size) {
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public void setTitleTextColor(int colorResId) {
        titleView.setTextColor(ContextCompat.getColor(getContext(), colorResId));
    }

    public TextView getTitleView() {
        return titleView;
    }

    /**
     * Makes the title a drop-down over the given items; a pick goes to the SpinnerListener.
     */
    public void setSpinner(String[] items) {
        spinnerItems = items;
        titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.arrow_down_float, 0);
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSpinner();
            }
        });
    }

    public void setOnMenuItemClickListener(SpinnerListener listener) {
        spinnerListener = listener;
    }

    private void showSpinner() {
        PopupMenu popup = new PopupMenu(getContext(), titleView);
        for (int i = 0; i < spinnerItems.length; i++) {
            popup.getMenu().add(0, i, i, spinnerItems[i]);
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (spinnerListener != null) {
                    spinnerListener.onSpinnerItemSelected(item.getItemId());
                }
                return true;
            }
        });
        popup.show();
    }

    public interface SpinnerListener {
        void onSpinnerItemSelected(int position);
    }
}
