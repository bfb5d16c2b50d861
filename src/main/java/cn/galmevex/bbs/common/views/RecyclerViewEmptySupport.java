/*
 * RecyclerView that swaps visibility with a separate empty view by item count whenever its adapter
 * is set or reports a full data change. It also offers fade animations on itself.
 */
package cn.galmevex.bbs.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.recyclerview.widget.RecyclerView;

import cn.galmevex.bbs.common.R;

public class RecyclerViewEmptySupport extends RecyclerView {
    private View emptyView;
    private RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            RecyclerView.Adapter adapter = getAdapter();
            if(adapter != null && emptyView != null) {
                if(adapter.getItemCount() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    setVisibility(View.VISIBLE);
                }
            }
        }
    };
    protected Animation fadeInAnimation;
    protected Animation fadeOutAnimation;

    public RecyclerViewEmptySupport(Context context, AttributeSet attrs) {
        super(context, attrs);
        fadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.common_fade_in);
        fadeOutAnimation = AnimationUtils.loadAnimation(context, R.anim.common_fade_out);
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        // The old adapter no longer reports to this list.
        if(getAdapter() != null) {
            getAdapter().unregisterAdapterDataObserver(observer);
        }
        super.setAdapter(adapter);
        if(adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }
        // Syncs visibility at once for the new adapter; for a null adapter the check inside skips
        // everything.
        observer.onChanged();
    }

    /**
     * Visibility is applied only on the next change, so set this before setAdapter for the initial
     * state to show.
     */
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }

    public void hideEmptyView() {
        // Fades this list out, not the empty view.
        startAnimation(fadeOutAnimation);
        if(emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    public void showEmptyView() {
        // Only fades this list in; neither view's visibility changes.
        startAnimation(fadeInAnimation);
    }
}
