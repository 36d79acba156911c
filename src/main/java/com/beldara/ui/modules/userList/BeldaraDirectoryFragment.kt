/*
 * Lists the company's users from the content provider in a sectioned RecyclerView, sorted by first
 * name and then last name with case ignored. onCreateView inflates the layout, starts loader 100
 * and wires CursorDataHandler, SectionDataWrapper and DirectoryListAdapter to one another. When
 * the loader finishes, onLoadFinished hands the cursor to the handler, which feeds the adapter.
 * onResume sets the title from the company's people terminology and binds the back button.
 */
package com.beldara.ui.modules.userList

import android.content.Context
import android.database.Cursor
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lb.auto_fit_textview.AutoResizeTextView
import com.beldara.R
import com.beldara.adapters.DirectoryListAdapter
import com.beldara.sdk.api.helpers.CompanyHelper
import com.beldara.sdk.providers.BeldaraContentProvider
import com.beldara.ui.fragments.BeldaraNavFragment
import com.beldara.ui.navigation.BeldaraMainActivity
import com.beldara.utils.find
import com.beldara.utils.extensions.singleClick
import com.twotoasters.sectioncursoradapter.adapter.datahandler.CursorDataHandler
import com.twotoasters.sectioncursoradapter.adapter.datahandler.SectionDataWrapper

class BeldaraDirectoryFragment : BeldaraNavFragment(R.color.beldaraGrayLightest), LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Created in onCreateView and later dereferenced with !!, so it is valid only once the view
     * has been created.
     */
    private var mCursorAdapter: DirectoryListAdapter? = null
    private var mCursorHandler: CursorDataHandler? = null
    private var mContext: Context? = null
    private var v: View? = null

    /**
     * Projection passed to the loader; only these columns reach the adapter.
     */
    var mFromColumns = arrayOf(
        "_id",
        "first_name",
        "last_name",
        "job_title",
        "birth_date",
        "avatar_urls",
        "start_date"
    )

    override fun onLoaderReset(loader: Loader<Cursor>) {
    }

    /**
     * The id and args are ignored, so any loader id gets the same user query.
     */
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {

        return CursorLoader(
            context!!, BeldaraContentProvider.User.CONTENT_URI,
            mFromColumns, null, null, "first_name COLLATE NOCASE, last_name COLLATE NOCASE"
        )
    }

    override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor) {
        // Only the cursor for id 100, the id passed to initLoader, is delivered.
        if (loader.id == 100) {
            mCursorHandler!!.changeCursor(data)
        }
    }

    override fun onAttach(activity: Context) {
        super.onAttach(activity)
        // Stores the attaching context for later use.
        mContext = activity
    }

    override fun onResume() {
        super.onResume()
        val tvTitle = requireView().findViewById<AutoResizeTextView>(R.id.tvTitle)
        // capitalize uppercases only the first character, so "people" becomes "People".
        tvTitle.text =  CompanyHelper().peopleTerminology().capitalize()

        val btnBack = requireView().findViewById<ImageButton>(R.id.btn_back)
        btnBack.singleClick { Navigation.findNavController(view!!).navigateUp() }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The bottom navigation is shown only when the host is BeldaraMainActivity.
        if (activity is BeldaraMainActivity) {
            (activity as BeldaraMainActivity).toggleBottomNavigation(true)
        }

        v = inflater.inflate(R.layout.fragment_directory, container, false)
        val manager = LinearLayoutManager(activity)
        manager.orientation = LinearLayoutManager.VERTICAL
        val mRecyclerView = v?.let { find<RecyclerView>(it, R.id.recyclerView) }
        mRecyclerView?.layoutManager = manager
        // Starts or reconnects loader 100, whose result arrives through onLoadFinished.
        LoaderManager.getInstance(this).initLoader(100, null, this)
        // The handler starts with no cursor until onLoadFinished swaps one in.
        mCursorHandler = CursorDataHandler(null, 0)
        val dataWrapper = SectionDataWrapper<String, Cursor, CursorDataHandler>(mCursorHandler!!)
        mCursorAdapter = DirectoryListAdapter(dataWrapper)
        // The handler and the wrapper both point back at the adapter, so cursor changes reach it
        // and it builds the sections.
        mCursorHandler!!.setAdapter(mCursorAdapter!!)
        dataWrapper.setSectionBuilder(mCursorAdapter!!)
        mRecyclerView?.adapter = mCursorAdapter
        return v
    }

    /**
     * Returns the pixel height that text would take when laid out in a plain TextView at the given
     * pixel size and width limit.
     */
    fun getHeight(context: Context, text: String, textSize: Int, deviceWidth: Int): Int {
        val textView = TextView(context)
        textView.text = text
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.toFloat())
        // AT_MOST lets the text wrap within deviceWidth, and UNSPECIFIED height lets it grow to
        // fit every line; for example, a long name may measure as two lines tall.
        val widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(deviceWidth, View.MeasureSpec.AT_MOST)
        val heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        textView.measure(widthMeasureSpec, heightMeasureSpec)
        return textView.measuredHeight
    }

    override fun getFragmentTag(): String {
        // Returned as this screen's identifying tag.
        return "Everyone List Screen"
    }
}
