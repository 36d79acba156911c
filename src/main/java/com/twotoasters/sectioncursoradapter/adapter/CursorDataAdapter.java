/*
 * Fixes the item type to Cursor and pairs the adapter with a CursorDataHandler, then registers
 * itself with that handler after the base constructor has stored it.
 */
package com.twotoasters.sectioncursoradapter.adapter;

import android.database.Cursor;

import androidx.recyclerview.widget.RecyclerView;

import com.twotoasters.sectioncursoradapter.adapter.datahandler.CursorDataHandler;

public abstract class CursorDataAdapter<VH extends RecyclerView.ViewHolder>
		extends SimpleDataAdapter<Cursor, CursorDataHandler, VH> {
	public CursorDataAdapter(CursorDataHandler dataHandler) {
		super(dataHandler);

		dataHandler.setAdapter(this);
	}
}
