/*
 * Binds the generic adapter to an array-backed handler, then registers itself with that handler
 * once the base constructor has stored it and set stable ids.
 */
package com.twotoasters.sectioncursoradapter.adapter;

import androidx.recyclerview.widget.RecyclerView;

import com.twotoasters.sectioncursoradapter.adapter.datahandler.ArrayDataHandler;

public abstract class ArrayDataAdapter<T, VH extends RecyclerView.ViewHolder>
		extends SimpleDataAdapter<T, ArrayDataHandler<T>, VH> {
	public ArrayDataAdapter(ArrayDataHandler<T> dataHandler) {
		super(dataHandler);

		dataHandler.setAdapter(this);
	}
}
