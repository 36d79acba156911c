/*
 * Shows a list of users from a database cursor in a RecyclerView, with optional letter section
 * headers and a fast-scroll index. The wrapped cursor handler supplies rows and section positions.
 * Item rows are turned into user objects and bound through UserItemVH, and header rows show the
 * section text. Letter sections and the index are offered only when the list has more than 100
 * entries. The SectionIndexer methods pass position lookups to the handler.
 */
package com.beldara.adapters

import android.content.Context
import android.database.Cursor
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SectionIndexer
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.github.lzyzsd.circleprogress.Utils
import com.beldara.BeldaraApplication
import com.beldara.R
import com.beldara.listeners.DirectoryOnClickListener
import com.beldara.sdk.api.helpers.ColumnIndexCache
import com.beldara.sdk.api.models.Status
import com.beldara.ui.sharedVH.UserItemVH
import com.segment.analytics.Analytics
import com.twotoasters.sectioncursoradapter.adapter.SectionDataAdapter
import com.twotoasters.sectioncursoradapter.adapter.datahandler.CursorDataHandler
import com.twotoasters.sectioncursoradapter.adapter.datahandler.SectionDataWrapper

import java.util.HashMap
import java.util.SortedMap

class DirectoryListAdapter(dataHandler: SectionDataWrapper<String, Cursor, CursorDataHandler>) : SectionDataAdapter<String, Cursor, CursorDataHandler>(dataHandler), SectionDataWrapper.SectionBuilder<String, Cursor, CursorDataHandler>, SectionIndexer {
  private val cache: ColumnIndexCache

  private var mStatusMap: HashMap<String, Status>? = null

  private var onClickListener: DirectoryOnClickListener? = null

  init {
    cache = ColumnIndexCache()
  }

  fun setOnClickListener(onClickListener: DirectoryOnClickListener) {
    this.onClickListener = onClickListener
  }

  /**
   * Gives the wrapped cursor handler a reference to this adapter.
   */
  override fun setupWrappedDataHandler(dataHandler: CursorDataHandler) {
    dataHandler.setAdapter(this)
  }

  override fun onCreateSectionViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
    val v = inflater.inflate(R.layout.beldara_user_section_header, parent, false)
    return HeaderViewHolder(v)
  }

  override fun onCreateItemViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
    val v = inflater.inflate(R.layout.user_view, parent, false)
    // Taps and long taps send fixed analytics event names, and the string argument is ignored.
    return UserItemVH(v,
            { context: Context, _: String -> Analytics.with(context).track("Mobile Everyone List Item Tapped") },
            { context: Context, _: String -> Analytics.with(context).track("Mobile Everyone List Item Long Tapped") }
    )
  }

  override fun onBindSectionViewHolder(holder: RecyclerView.ViewHolder, section: String, position: Int) {
    (holder as HeaderViewHolder).setItem(section)
  }

  override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, item: Cursor, position: Int) {
    val userVH = holder as UserItemVH

    val app = BeldaraApplication.get()
    // Reads the row the cursor points at into a user object before binding it with the row
    // position.
    val user = app.userHelper.cursorToObject(item)
    userVH.bindUser(user, false, position)

    val rootView = userVH.itemView.rootView
    // Margins change only when the root view's params are RecyclerView params. Start and end each
    // get 8 dp converted to pixels and truncated to an int.
    if (rootView.layoutParams is RecyclerView.LayoutParams) {
      val marginRight = Utils.dp2px(holder.itemView.context.resources, 8f)
      val layoutParams = userVH.itemView.rootView.layoutParams as RecyclerView.LayoutParams
      layoutParams.setMarginStart(marginRight.toInt())
      layoutParams.setMarginEnd(marginRight.toInt())
      // The params object is assigned back so the new margins take effect.
      userVH.itemView.rootView.layoutParams = layoutParams
    }
  }

  // Sections by first letter are only shown for lists longer than 100 entries
  override fun getSectionFromItem(item: Cursor): String? {
    // Lists of 100 entries or fewer give every item a null key, so no letter headers appear.
    return if (dataHandler.itemCount > 100) {
      val firstName: String? = item.getString(item.getColumnIndex("first_name"))
      // Takes the upper-cased first character of first_name as the section key, e.g. "ada" gives
      // "A"; a missing first_name gives no key and an empty one gives an empty key.
      firstName?.toUpperCase()?.take(1)
    } else {
      null
    }

  }

  override fun getSections(): Array<Any>? {
    // This checks the adapter's own item count, while getSectionFromItem checks the handler's
    // count. For example, 100 items give null, so there is no fast-scroll index.
    return if (itemCount > 100) {
      dataHandler.sections
    } else null

  }

  /**
   * Supplies no section map of its own; section keys come from getSectionFromItem for each row.
   */
  override fun buildSections(dataHandler: CursorDataHandler): SortedMap<Int, String>? {
    return null
  }

  /**
   * Maps a section index to its first position using the handler's section data.
   */
  override fun getPositionForSection(section: Int): Int {
    return dataHandler.getPositionForSection(section)
  }

  /**
   * Maps a position back to its section index through the handler.
   */
  override fun getSectionForPosition(position: Int): Int {
    return dataHandler.getSectionForPosition(position)
  }

  private inner class HeaderViewHolder(v: View) : RecyclerView.ViewHolder(v) {
    private val tv_header: TextView

    init {
      // Marks the header view with a true tag under the noSpaceAfter key for code that reads view
      // tags.
      this.itemView.setTag(R.string.noSpaceAfter, true)
      tv_header = v.findViewById(R.id.slidingmenu_section_title) as TextView
    }

    fun setItem(title: String) {
      tv_header.text = title
    }
  }
}
