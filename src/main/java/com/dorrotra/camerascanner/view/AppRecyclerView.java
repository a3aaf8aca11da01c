/*
 * Extends RecyclerView with a vertical LinearLayoutManager set at construction, change animations
 * turned off and an option to swallow touches. Its helpers install one divider or spacing
 * decoration at a time, replacing the previous one kept in itemDecoration. smoothScrollToPosition
 * jumps close to a far target first, then animates the rest. The nested AppAdapter gives
 * subclasses typed createHolder and bindViewHolder hooks.
 */
package com.dorrotra.camerascanner.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dorrotra.camerascanner.util.Logger;

public class AppRecyclerView extends RecyclerView {

    /**
     * When true, onTouchEvent reports every event as handled without passing it on, so touch does
     * not scroll the list.
     */
    private boolean touchDisabled;
    /**
     * The decoration installed by the helpers. Each helper removes it before adding the
     * replacement, so the helpers never stack decorations.
     */
    private RecyclerView.ItemDecoration itemDecoration;

    public AppRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public void setTouchDisabled(boolean touchDisable) {
        this.touchDisabled = touchDisable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (touchDisabled)
            return true;
        return super.onTouchEvent(e);
    }

    private void initView() {
        setVerticalLayout();
        setFocusableInTouchMode(true);

        RecyclerView.ItemAnimator itemAnimator = getItemAnimator();
        // With change animations off, a changed item is rebound in place without the default
        // cross-fade.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }

        addOnScrollListener(new IdleScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // At rest, the last item being visible counts as reaching the bottom. The cast
                // needs a LinearLayoutManager or a subclass such as GridLayoutManager. With an
                // empty adapter, the last visible position is -1, which equals 0 - 1, so
                // onBottomReached fires then too.
                if (newState == SCROLL_STATE_IDLE) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
                    int lastItemPosition = layoutManager.findLastVisibleItemPosition();
                    int itemCount = layoutManager.getItemCount();
                    if (lastItemPosition == itemCount - 1) {
                        Logger.debug("LeRecyclerView", "RecyclerView is idle now.In bottom.");
                        onBottomReached();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    public void setVerticalLayout() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        setLayoutManager(layoutManager);
    }

    /**
     * Does nothing when no helper has installed a decoration.
     */
    public void removeItemDecoration() {
        if (itemDecoration != null)
            removeItemDecoration(itemDecoration);
    }

    /**
     * Shorthand for a 1-pixel line with no insets, in the color of the given resource.
     */
    public void setDivider(int colorResId) {
        setDividerInsets(getResources().getColor(colorResId), 1, 0, 0);
    }

    /**
     * Draws in onDrawOver, after the children, a line along each child's bottom edge, shortened by
     * leftInset and rightInset. For example, insets of 16 and 0 draw each line from child left +
     * 16 to child right. The default getItemOffsets adds no space, so lines overlap the children.
     */
    public void setDividerInsets(int color, int width, final int leftInset, final int rightInset) {
        final Paint paint = new Paint();
        paint.setColor(color);
        paint.setStrokeWidth(width);
        removeItemDecoration();
        itemDecoration = new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, State state) {
                super.onDraw(c, parent, state);
            }

            @Override
            public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
                super.onDrawOver(canvas, parent, state);
                final int childCount = parent.getChildCount();
                // The bound childCount - 1 skips the last attached child. Five children give four
                // lines, and one child gives none.
                for (int i = 0; i < childCount - 1; i++) {
                    final View child = parent.getChildAt(i);
                    canvas.drawLine(child.getLeft() + leftInset, child.getBottom(), child.getRight() - rightInset, child.getBottom(), paint);
                }
            }

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
                super.getItemOffsets(outRect, view, parent, state);
            }
        };
        addItemDecoration(itemDecoration);
    }

    /**
     * Installs a SpacingDecoration in its one-argument form, which adds space only to the right of
     * each item and draws nothing.
     */
    public void setHorizontalDivider(int spacing) {
        removeItemDecoration();
        itemDecoration = new SpacingDecoration(spacing);
        addItemDecoration(itemDecoration);
    }

    /**
     * A null config only removes the current decoration. Color and width are copied into the paint
     * here, while the insets and the two flags are read from the config on every draw.
     */
    public void setDivider(final DividerConfig config) {
        if (config == null) {
            removeItemDecoration();
            return;
        }
        final Paint paint = new Paint();
        paint.setColor(getResources().getColor(config.color));
        paint.setStrokeWidth(config.width);
        removeItemDecoration();
        itemDecoration = new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, State state) {
                super.onDraw(c, parent, state);
            }

            @Override
            public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
                super.onDrawOver(canvas, parent, state);
                int childCount ;
                // Example: with four children and drawLastDivider false, childCount is 3, so lines
                // are drawn under children 0 to 2.
                if(config.drawLastDivider){
                    childCount = parent.getChildCount();
                }else {
                    childCount = parent.getChildCount() - 1;
                }
                for (int i = 0; i < childCount; i++) {
                    final View child = parent.getChildAt(i);
                    // This applies to the last line drawn rather than the last child. In the
                    // example above, child 2's line ignores the insets.
                    if (config.lastDividerFullWidth && i == childCount - 1) {
                        canvas.drawLine(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom(), paint);
                    } else {
                        canvas.drawLine(child.getLeft() + config.leftInset, child.getBottom(), child.getRight() - config.rightInset, child.getBottom(), paint);
                    }
                }
            }

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
                super.getItemOffsets(outRect, view, parent, state);
            }
        };
        addItemDecoration(itemDecoration);
    }

    /**
     * Jumps near the target first when it is more than 20 items away from the visible range, then scrolls to it.
     */
    @Override
    public void smoothScrollToPosition(int position) {
        LayoutManager layoutManager = getLayoutManager();
        int firstItem = -1;
        int lastItem = -1;
        if (layoutManager instanceof LinearLayoutManager) {
            firstItem = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
            lastItem = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof GridLayoutManager) {
            firstItem = ((GridLayoutManager) layoutManager).findFirstVisibleItemPosition();
            lastItem = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
        }
        // Other layout managers leave both positions at -1, so they skip the jump and go straight
        // to the animated scroll.
        if (firstItem != -1 && lastItem != -1) {
            if (position < firstItem) {
                // Example: first visible 100, target 50. The gap 50 exceeds 20, so scrollToPosition gets 55
                // first. A gap of 20 or less skips this step.
                if (firstItem - position > 20) {
                    // move to
                    super.scrollToPosition(position + 5);
                }
            } else if (position <= lastItem) {
                // directly go
            } else {
                // Example: last visible 30, target 100. The gap 70 exceeds 20, so scrollToPosition gets 95
                // first.
                if (position - lastItem > 20) {
                    // move to
                    super.scrollToPosition(position - 5);
                }
            }
        }
        // Runs in every case and finishes the approach, either from the jump position or from the
        // current one.
        scrollToPositionInternal(position);
    }

    /**
     * When findViewByPosition returns a view, its top offset goes to smoothScrollBy. A null result falls
     * back to super.smoothScrollToPosition with the position.
     */
    private void scrollToPositionInternal(int position) {
        LayoutManager lm = getLayoutManager();
        View view = lm.findViewByPosition(position);
        if (view != null) {
            // getTop is the child's offset from the top of the list, so scrolling by it brings the
            // item's top to the list's top edge. A negative value scrolls up.
            super.smoothScrollBy(0, view.getTop());
        } else {
            super.smoothScrollToPosition(position);
        }
    }

    /**
     * Read by setDivider(DividerConfig). color is a color resource id, width is a stroke width,
     * and the insets shorten each line at its ends.
     */
    public static class DividerConfig {
        public int width;
        public int color;
        public int leftInset;
        public int rightInset;
        public boolean lastDividerFullWidth;
        public boolean drawLastDivider;
    }


    public static abstract class IdleScrollListener extends RecyclerView.OnScrollListener {

        public void onBottomReached() {

        }
    }

    /**
     * Routes RecyclerView's create and bind calls to createHolder and bindViewHolder, with the
     * holder typed as VH. The defaults create a null holder and report 0 items, so a working
     * subclass overrides createHolder, bindViewHolder and getItemCount.
     */
    public static abstract class AppAdapter<VH extends AppViewHolder> extends RecyclerView.Adapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        /**
         * 该方法建议重写
         */
        public VH createHolder(ViewGroup parent, int viewType) {
            Logger.verbose("LeRecyclerView", "onCreateViewHolder, viteType=" + viewType);
            return null;
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast checks only against AppViewHolder, the erasure of VH, so a holder of
            // another AppViewHolder subclass reaches bindViewHolder without an error.
            bindViewHolder((VH) holder, position);
        }

        /**
         * 该方法建议重写
         */
        public void bindViewHolder(VH holder, int position) {
            Logger.verbose("LeRecyclerView", "onBindViewHolder, position=" + position);
        }

        @Override
        public int getItemViewType(int position) {
            // Logs and keeps RecyclerView.Adapter's default view type 0.
            Logger.verbose("LeRecyclerView", "getItemViewType, position=" + position);
            return super.getItemViewType(position);
        }

        @Override
        public int getItemCount() {
            Logger.verbose("LeRecyclerView", "getItemCount");
            return 0;
        }
    }

    public static abstract class AppViewHolder extends RecyclerView.ViewHolder {

        public AppViewHolder(View v) {
            super(v);
        }
    }

    /**
     * Offsets only add layout space and nothing is drawn, so the gaps show the list background.
     */
    public static class SpacingDecoration extends RecyclerView.ItemDecoration {

        private int spacing;
        private boolean uniform;

        public SpacingDecoration(int spacing) {
            this(spacing, false);
        }

        public SpacingDecoration(int spacing, boolean uniform) {
            this.spacing = spacing;
            this.uniform = uniform;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            if (uniform) {
                // Same spacing on all sides
                outRect.set(spacing, spacing, spacing, spacing);
            } else {
                // Spacing on the right only
                outRect.set(0, 0, spacing, 0);
            }
        }
    }

}
