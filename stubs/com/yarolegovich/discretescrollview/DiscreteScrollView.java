// Stand-in for DiscreteScrollView (com.yarolegovich.discretescrollview): a horizontal RecyclerView that snaps
// each item to the centre (the first item starts there), lays out the asked number of items beyond the visible
// ones, and hands every item with its distance from the centre (in item widths) to the item transformer after
// each layout and scroll.
package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.yarolegovich.discretescrollview.transform.DiscreteScrollItemTransformer;

public class DiscreteScrollView extends RecyclerView {
    private int offscreenItems;
    private DiscreteScrollItemTransformer itemTransformer;
    private final LinearLayoutManager layoutManager;

    public DiscreteScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false) {
            @Override
            protected void calculateExtraLayoutSpace(@NonNull State state, @NonNull int[] extraLayoutSpace) {
                View first = getChildAt(0);
                int space = offscreenItems * (first != null ? first.getWidth() : getWidth());
                extraLayoutSpace[0] = space;
                extraLayoutSpace[1] = space;
            }

            @Override
            public void onLayoutCompleted(State state) {
                super.onLayoutCompleted(state);
                transformItems();
            }
        };
        setLayoutManager(layoutManager);
        setClipToPadding(false);
        new PagerSnapHelper().attachToRecyclerView(this);
    }

    public void setOffscreenItems(int items) {
        offscreenItems = items;
        requestLayout();
    }

    public void setItemTransformer(DiscreteScrollItemTransformer transformer) {
        itemTransformer = transformer;
        transformItems();
    }

    /**
     * Pads both sides by half the free width, so that the first and the last item can reach the centre. A change
     * of the padding is made after this layout, and lays the first visible item out anew at the centre.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        View first = getChildAt(0);
        final int side = first != null ? Math.max(0, (getWidth() - first.getWidth()) / 2) : getPaddingLeft();
        if (side != getPaddingLeft() || side != getPaddingRight()) {
            post(new Runnable() {
                @Override
                public void run() {
                    int firstVisible = layoutManager.findFirstVisibleItemPosition();
                    setPadding(side, getPaddingTop(), side, getPaddingBottom());
                    scrollToPosition(Math.max(firstVisible, 0));
                }
            });
        }
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        transformItems();
    }

    private void transformItems() {
        if (itemTransformer == null) {
            return;
        }
        float centre = getWidth() / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int width = Math.max(child.getWidth(), 1);
            float position = (child.getLeft() + child.getWidth() / 2f - centre) / width;
            itemTransformer.transformItem(child, Math.max(-1f, Math.min(1f, position)));
        }
    }
}
