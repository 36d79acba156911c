/*
 * Delegates item count, ids and item lookup to the data handler passed in at construction, which
 * stays fixed for the adapter's lifetime.
 */
package com.twotoasters.sectioncursoradapter.adapter;

import androidx.recyclerview.widget.RecyclerView;

import com.twotoasters.sectioncursoradapter.adapter.datahandler.DataHandler;

public abstract class SimpleDataAdapter<T, D extends DataHandler<T>, VH extends RecyclerView.ViewHolder>
		extends RecyclerView.Adapter<VH> {
	private final D mDataHandler;

	public SimpleDataAdapter(D dataHandler) {
		mDataHandler = dataHandler;

		// Stable ids are set in the constructor, before any observer can register, because
		// RecyclerView throws if this setting changes while observers are attached.
		if (mDataHandler.hasStableIds()) {
			setHasStableIds(true);
		}
	}

	public D getDataHandler() {
		return mDataHandler;
	}

	public T getItemAtPosition(int position) {
		return getDataHandler().getItemAtPosition(position);
	}

	@Override
	public int getItemCount() {
		return mDataHandler.getItemCount();
	}

	@Override
	public long getItemId(int position) {
		return mDataHandler.getItemId(position);
	}
}
