// Stand-in for StickyLayoutManager of the StickyHeaders library (com.brandongogetap.stickyheaders);
// no registry serves it.
package com.brandongogetap.stickyheaders;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brandongogetap.stickyheaders.exposed.StickyHeader;
import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler;

import java.util.List;

/**
 * A vertical LinearLayoutManager that draws the header of the topmost visible part of the list
 * over the top edge; the next header pushes it up as it arrives. The stuck copy is only drawn, so
 * it takes no touches.
 */
public class StickyLayoutManager extends LinearLayoutManager {
    private final StickyHeaderHandler headerHandler;
    private final StickyDecoration decoration = new StickyDecoration();
    private RecyclerView.ViewHolder headerHolder;
    private int headerHolderPosition = RecyclerView.NO_POSITION;

    public StickyLayoutManager(Context context, StickyHeaderHandler headerHandler) {
        super(context);
        this.headerHandler = headerHandler;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        view.addItemDecoration(decoration);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        view.removeItemDecoration(decoration);
        super.onDetachedFromWindow(view, recycler);
    }

    @Override
    public void onItemsChanged(RecyclerView recyclerView) {
        super.onItemsChanged(recyclerView);
        headerHolderPosition = RecyclerView.NO_POSITION;
    }

    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        super.onAdapterChanged(oldAdapter, newAdapter);
        headerHolder = null;
        headerHolderPosition = RecyclerView.NO_POSITION;
    }

    private class StickyDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            if (parent.getChildCount() == 0 || parent.getAdapter() == null) return;
            View first = parent.getChildAt(0);
            int firstPosition = parent.getChildAdapterPosition(first);
            List<?> data = headerHandler.getAdapterData();
            if (firstPosition == RecyclerView.NO_POSITION || firstPosition >= data.size()) return;

            int headerPosition = RecyclerView.NO_POSITION;
            for (int i = firstPosition; i >= 0; i--) {
                if (data.get(i) instanceof StickyHeader) {
                    headerPosition = i;
                    break;
                }
            }
            // Nothing to stick when there is no header above, or the header row itself is fully shown.
            if (headerPosition == RecyclerView.NO_POSITION
                    || (headerPosition == firstPosition && first.getTop() >= 0)) return;

            View header = bindHeader(parent, headerPosition);
            int offset = 0;
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                int position = parent.getChildAdapterPosition(child);
                if (position > headerPosition && position < data.size()
                        && data.get(position) instanceof StickyHeader) {
                    offset = Math.min(0, child.getTop() - header.getHeight());
                    break;
                }
            }
            int save = c.save();
            // Only a vertical offset is applied, whatever orientation the manager is given; the
            // library also sticks headers along a horizontal list.
            c.translate(0, offset);
            header.draw(c);
            c.restoreToCount(save);
        }

        @SuppressWarnings("unchecked")
        private View bindHeader(RecyclerView parent, int position) {
            RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = parent.getAdapter();
            int type = adapter.getItemViewType(position);
            if (headerHolder == null || headerHolder.getItemViewType() != type) {
                headerHolder = adapter.createViewHolder(parent, type);
                headerHolderPosition = RecyclerView.NO_POSITION;
            }
            View view = headerHolder.itemView;
            if (headerHolderPosition != position || view.getWidth() != parent.getWidth()) {
                adapter.bindViewHolder(headerHolder, position);
                headerHolderPosition = position;
                view.measure(View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            }
            return view;
        }
    }
}
