/*
 * Shows a person's profile: a header with photo, name, title, location and start date over a
 * coloured gradient, and four tabs whose lists share one RecyclerView. onResume calls updateUI,
 * which loads the user (the "user_id" argument, or the signed-in user when that is 0), fills the
 * header and then runs sortFieldsList in the background. sortFieldsList sorts field definitions
 * into the contact and about lists, then builds the reports and recognition lists, creating each
 * adapter once and later only updating it on the UI thread. When it finishes, onCheckedChanged
 * re-applies the checked tab so its adapter is attached. mUser must be loaded before any header,
 * list or menu code runs, since they read it with !!.
 */
package com.beldara.ui.modules.profile

import android.Manifest
import android.accounts.Account
import android.app.ProgressDialog
import android.content.ContentResolver
import android.content.SyncRequest
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.os.Parcelable
import android.provider.ContactsContract
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageButton
import android.widget.RadioGroup

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.PopupMenu
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.core.app.ActivityCompat
import androidx.navigation.Navigation
import androidx.palette.graphics.Palette
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.TransitionInflater

import com.evernote.android.state.StateSaver
import com.joanzapata.iconify.widget.IconButton
import com.lb.auto_fit_textview.AutoResizeTextView
import com.pawegio.kandroid.runAsync
import com.pawegio.kandroid.runOnUiThread
import com.beldara.BeldaraApplication
import com.beldara.R
import com.beldara.layouts.RoundedImageView
import com.beldara.sdk.Utils.BlobUtils
import com.beldara.sdk.Utils.DateUtils
import com.beldara.sdk.Utils.PBLogger
import com.beldara.sdk.Utils.PrefsUtils
import com.beldara.sdk.api.helpers.CompanyHelper
import com.beldara.sdk.api.helpers.DepartmentHelper
import com.beldara.sdk.api.helpers.FieldDefinitionHelper
import com.beldara.sdk.api.helpers.GraphHelper
import com.beldara.sdk.api.helpers.GroupHelper
import com.beldara.sdk.api.helpers.SharedRoleHelper
import com.beldara.sdk.api.helpers.StatusHelper
import com.beldara.sdk.api.helpers.UserHelper
import com.beldara.sdk.api.models.FieldDefinition
import com.beldara.sdk.api.models.Status
import com.beldara.sdk.api.models.User
import com.beldara.sdk.api.models.org.Graph
import com.beldara.sdk.api.models.org.SharedRole
import com.beldara.ui.fragments.BeldaraNavFragment
import com.beldara.ui.modules.profile.adapters.AboutSectionAdapter
import com.beldara.ui.modules.profile.adapters.ContactsSectionAdapter
import com.beldara.ui.modules.profile.adapters.RecognitionSectionAdapter
import com.beldara.ui.modules.profile.adapters.ReportsSectionAdapter
import com.beldara.ui.navigation.BeldaraMainActivity
import com.beldara.utils.AnalyticsHelper
import com.beldara.utils.Constants
import com.beldara.utils.UIUtils
import com.beldara.utils.extensions.singleClick
import com.squareup.picasso.Callback
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.AbstractMap
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale

import khronos.Dates
import khronos.beginningOfDay
import khronos.months
import khronos.plus
import khronos.toDate

import kotlinx.coroutines.runBlocking

import zendesk.support.guide.HelpCenterActivity

/**
 * Acts as its own popup-menu and segmented-control listener, so onMenuItemClick receives overflow
 * menu taps and onCheckedChanged receives tab changes from the RadioGroup.
 */
class BeldaraProfileFragment : BeldaraNavFragment(R.color.transparent_black),
    PopupMenu.OnMenuItemClickListener, RadioGroup.OnCheckedChangeListener {
  /**
   * Id of the profile being shown; 0 means the signed-in user. It is read from the arguments in
   * onCreateView, passed to the recognition screen and checked by showApplaudButton.
   */
  var userID: Long = 0
  /**
   * Reloaded on every updateUI; the header, list builders and menu code read it with !!, so it
   * must be non-null before they run.
   */
  var mUser: User? = null
  /**
   * Matched in onRequestPermissionsResult to pick out the contacts permission result; other
   * request codes go to super.
   */
  private val REQUEST_CODE_ASK_PERMISSIONS = 1
  /**
   * Holds the checked RadioButton id, not a tab index, because onCheckedChanged stores checkedId
   * here.
   */
  var selectedTab: Int = 0
  /**
   * Assigned only in showOverflowMenu; disableSync and both permission paths set its checked
   * state, and they are reached only after the menu has been shown.
   */
  lateinit var mSyncMenuItem: MenuItem
  /**
   * Root view inflated in onCreateView and returned to the framework.
   */
  private var v: View? = null
  lateinit var recyclerView: RecyclerView
  /**
   * Bundle key for the list's LayoutManager state, written in onSaveInstanceState and read in
   * onCreateView and onViewStateRestored.
   */
  private val BUNDLE_RECYCLER_LAYOUT = "BeldaraProfileFragment.recycler.layout"

  /**
   * The four tab adapters start null, are built on the first sortFieldsList and are afterwards
   * only updated, so later resumes reuse the same instances.
   */
  var aboutSectionAdapter: AboutSectionAdapter? = null
  var contactsSectionAdapter: ContactsSectionAdapter? = null
  var recognlitionSectionAdapter: RecognitionSectionAdapter? = null
  var reportsSectionAdapter: ReportsSectionAdapter? = null
  /**
   * Helpers reused by createReportsToRecylerView for graph, shared-role and department lookups.
   */
  private val graphHelper = GraphHelper()
  private val sharedRoleHelper = SharedRoleHelper()
  private val departmentHelper = DepartmentHelper()

  /**
   * Gives the status bar a dark colour with light icons while this screen is shown.
   */
  override fun setStatusBarStyle() {
    val window = activity?.window
    window?.addFlags(0)
    // Clears SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, so the icons stay light on the dark bar however
    // often this runs.
    window!!.decorView.systemUiVisibility = window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
    // The null theme makes getColor resolve the colour without theme attributes.
    window.statusBarColor = this.resources.getColor(R.color.beldaraGrayDarkest, null)
  }

  /**
   * Restores the StateSaver fields and the list scroll position, but only when a saved bundle
   * exists.
   */
  override fun onViewStateRestored(savedInstanceState: Bundle?) {
    super.onViewStateRestored(savedInstanceState)
    if (savedInstanceState != null) {
      // Restore state members from bundle
      StateSaver.restoreInstanceState(this, savedInstanceState)
      val listState = savedInstanceState.getParcelable<Parcelable>(BUNDLE_RECYCLER_LAYOUT) as Parcelable
      recyclerView.layoutManager?.onRestoreInstanceState(listState)
    }
  }


  /**
   * Saves StateSaver fields and the LayoutManager state under BUNDLE_RECYCLER_LAYOUT so scrolling
   * survives recreation.
   */
  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    // Save state
    StateSaver.saveInstanceState(this, outState)
    outState.putParcelable(BUNDLE_RECYCLER_LAYOUT, recyclerView.layoutManager?.onSaveInstanceState())
  }

  /**
   * Hides the bottom navigation when hosted by BeldaraMainActivity, reads the user id and sets up
   * the list with a linear layout and divider decoration. No adapter is attached here;
   * onCheckedChanged attaches one after the background sort finishes.
   */
  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {

    if (activity is BeldaraMainActivity) {
      val baseMainActivity = activity as BeldaraMainActivity
      baseMainActivity.toggleBottomNavigation(false)
    }

    v = inflater.inflate(R.layout.fragment_profile, container, false)

    val arguments = arguments
    // A missing key and an explicit 0 both end up as 0, which updateUI treats as the signed-in
    // user.
    if (arguments?.containsKey("user_id") == true) {
      this.userID = arguments.getLong("user_id")
    } else {
      this.userID = 0
    }

    val manager = LinearLayoutManager(context)
    recyclerView = v!!.findViewById(R.id.recyclerView)
    recyclerView.layoutManager = manager
    recyclerView.addItemDecoration(ProfileDividerItemDecoration(context!!))
    if (savedInstanceState != null) {
      val listState = savedInstanceState.getParcelable<Parcelable>(BUNDLE_RECYCLER_LAYOUT) as Parcelable
      (recyclerView.layoutManager as LinearLayoutManager).onRestoreInstanceState(listState)
    }
    // Uses the platform move transition for shared elements entering this screen.
    this.sharedElementEnterTransition =
      TransitionInflater.from(context).inflateTransition(android.R.transition.move)

    return v
  }

  /**
   * Hides the soft keyboard and rebuilds the user, header and lists on every resume, not only on
   * first creation.
   */
  override fun onResume() {
    super.onResume()
    activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
    updateUI()
  }

  /**
   * The main-thread part loads the user, wires the tab listener, fills the header and prepares the
   * applaud button, which starts INVISIBLE and is made visible only by showApplaudButton. The
   * slower field sorting then runs through runAsync, and its UI callback re-applies the checked
   * tab so fresh adapters are attached.
   */
  private fun updateUI() {
    // A positive userID shows that user; 0 or less shows the signed-in user stored in PrefsUtils.
    mUser = if (this.userID > 0) {
      UserHelper().get(this.userID)
    } else {
      UserHelper().get(PrefsUtils.getCurrentUserID())
    }
    requireView().findViewById<RadioGroup>(R.id.segmented_control).setOnCheckedChangeListener(this)
    updateHeader()
    requireView().findViewById<AppCompatButton>(R.id.btnApplaudCoworker).text = "Applaud ${mUser?.first_name}"
    // Passes userID, not mUser.id, to the recognition screen; the button only becomes visible when
    // userID is positive and differs from the signed-in id.
    requireView().findViewById<AppCompatButton>(R.id.btnApplaudCoworker).singleClick { view ->
      view?.let {
        val args = Bundle()
        args.putLong("user_id", this.userID)
        Navigation.findNavController(it).navigate(R.id.action_to_beldaraCreateRecognitionFragment, args)
      }
    }
    // INVISIBLE keeps the button's layout space, unlike GONE, so showing it later does not shift
    // the layout.
    requireView().findViewById<AppCompatButton>(R.id.btnApplaudCoworker).visibility = View.INVISIBLE
    // sortFieldsList reads the database and builds every tab list, so it runs off the main thread.
    runAsync {
      sortFieldsList()
      // Show the refreshed data of the checked tab
      runOnUiThread {
        // the sort can end after the user has left the profile
        if (view == null) return@runOnUiThread
        // Calling onCheckedChanged directly with the current checked id attaches the adapter
        // sortFieldsList just built; no change event would fire because the selection itself has
        // not changed.
        val segmentedControl = requireView().findViewById<RadioGroup>(R.id.segmented_control)
        onCheckedChanged(segmentedControl, segmentedControl.checkedRadioButtonId)
      }
    }
  }

  /**
   * Does nothing for a null bitmap. Palette generates asynchronously from at most 4 colours and
   * each colour falls back first to a second swatch and then to a fixed default.
   */
  fun getDominantColors(bitmap: Bitmap?) {
    if (bitmap == null) {
      return
    }
    Palette.from(bitmap).maximumColorCount(4).generate { palette ->
      val topBottom = palette!!.getDarkMutedColor(palette.getDarkMutedColor(Color.parseColor("#0D9DAA")))
      // For example, when the palette has no dark muted swatch but has a light muted one,
      // leftColor becomes the light muted colour; with neither it is the fixed default.
      val leftColor = palette.getDarkMutedColor(palette.getLightMutedColor(Color.parseColor("#0D9DAA")))
      val rightColor = palette.getMutedColor(palette.getLightMutedColor(Color.parseColor("#834AD9")))
      val bottomColor = palette.getDarkVibrantColor(palette.getVibrantColor(Color.parseColor("#3B485A")))
      setGradientForColors(topBottom, leftColor, rightColor, bottomColor)
    }
  }

  /**
   * The first layer uses one colour at both stops, so it is a flat base; the other three each fade
   * from their colour to transparent from one edge and are drawn over it in array order, tinting
   * the left, right and bottom edges.
   */
  private fun getGradientLayerList(
    topBottom: Int = Color.parseColor("#3B485A"),
    leftColor: Int = Color.parseColor("#0D9DAA"),
    rightColor: Int = Color.parseColor("#834AD9"),
    bottomColor: Int = Color.parseColor("#3B485A")
  ): LayerDrawable {
    val topBottomGradient = GradientDrawable(
      GradientDrawable.Orientation.TOP_BOTTOM,
      intArrayOf(topBottom, topBottom)
    )
    val leftRightGradient = GradientDrawable(
      GradientDrawable.Orientation.LEFT_RIGHT,
      intArrayOf(leftColor, Color.TRANSPARENT)
    )
    val rightLeftGradient = GradientDrawable(
      GradientDrawable.Orientation.RIGHT_LEFT,
      intArrayOf(rightColor, Color.TRANSPARENT)
    )
    val bottomTopGradient = GradientDrawable(
      GradientDrawable.Orientation.BOTTOM_TOP,
      intArrayOf(bottomColor, Color.TRANSPARENT)
    )
    val background = LayerDrawable(
      arrayOf<Drawable>(
        topBottomGradient,
        leftRightGradient,
        rightLeftGradient,
        bottomTopGradient
      )
    )
    return background
  }

  /**
   * With no arguments it yields the fixed default gradient, as updateHeader uses it. The
   * background is set through runOnUiThread so the Palette callback can call this too.
   */
  private fun setGradientForColors(
    topBottom: Int = Color.parseColor("#3B485A"),
    leftColor: Int = Color.parseColor("#0D9DAA"),
    rightColor: Int = Color.parseColor("#834AD9"),
    bottomColor: Int = Color.parseColor("#3B485A")
  ) {
    val background = getGradientLayerList(topBottom, leftColor, rightColor, bottomColor)
    runOnUiThread {
      requireView().findViewById<MotionLayout>(R.id.root).background = background
    }
  }


  /**
   * Fills the header from mUser on the main thread: back and overflow buttons, an edit button only
   * on one's own profile, photo, name, job title and a third line from location and start date.
   * Every path ends with setGradientForColors() using defaults, while the photo callback may later
   * replace that with photo-derived colours.
   */
  private fun updateHeader() {
    // The back button is wired only when hosted by BeldaraMainActivity.
    if (activity is BeldaraMainActivity) {
      requireView().findViewById<ImageButton>(R.id.profile_btn_back).singleClick {
        Navigation.findNavController(view!!).navigateUp()
      }
    }

    requireView().findViewById<IconButton>(R.id.menu_overflow).setOnClickListener {
      showOverflowMenu(requireView().findViewById(R.id.menu_overflow_offset))
    }

    // Only one's own profile shows the edit button.
    if (mUser!!.id == PrefsUtils.getCurrentUserID()) {
      requireView().findViewById<Button>(R.id.profile_btn_edit).visibility = View.VISIBLE
      requireView().findViewById<Button>(R.id.profile_btn_edit)?.singleClick {
        // Maps the attached adapter to the edit screen's tab: contacts gives 1, about 2, reports
        // 3; the recognition tab or no adapter falls back to 1.
        var tabIndex = 1
        val adapter = recyclerView.adapter
        adapter?.let {
          tabIndex = when (adapter) {
            is ContactsSectionAdapter -> 1
            is AboutSectionAdapter -> 2
            is ReportsSectionAdapter -> 3
            else -> 1
          }
        }
        val bundle = Bundle()
        bundle.putInt("selected_tab", tabIndex)
        Navigation.findNavController(view!!)
          .navigate(R.id.action_to_beldaraProfileEditFragment, bundle)
      }
    } else {
      requireView().findViewById<Button>(R.id.profile_btn_edit).visibility = View.GONE
    }

    // NetworkPolicy.OFFLINE skips the network, so the photo appears only when Picasso already
    // holds it in its cache; otherwise onError runs.
    if (mUser!!.avatar_urls != null) {
      val url = mUser!!.avatar_urls["large"]

      Picasso.get()
        .load(url)
        .networkPolicy(NetworkPolicy.OFFLINE)
        .into(
          requireView().findViewById<RoundedImageView>(R.id.header_profile_image),
          object : Callback {
            override fun onSuccess() {
              // The loaded image is read back from the view; if it is not a BitmapDrawable the
              // bitmap is null and getDominantColors returns without changing the gradient.
              val drawable = requireView().findViewById<RoundedImageView>(R.id.header_profile_image).drawable
              getDominantColors((drawable as? BitmapDrawable)?.bitmap)
            }

            override fun onError(e: Exception) {
              // The default header gradient stays
            }
          }
        )
    } else {
      requireView().findViewById<RoundedImageView>(R.id.header_profile_image)
        .setImageDrawable(resources.getDrawable(R.drawable.avatar_default, null))
    }

    // With a nickname the name reads first "nick" last; a null or empty nickname gives first last.
    if ((mUser!!.nickname != null) && (mUser!!.nickname.length > 0)) {
      requireView().findViewById<AutoResizeTextView>(R.id.header_item_1).text =
        String.format("%s \"%s\" %s", mUser!!.first_name, mUser!!.nickname, mUser!!.last_name)
    } else {
      requireView().findViewById<AutoResizeTextView>(R.id.header_item_1).text =
        String.format("%s %s", mUser!!.first_name, mUser!!.last_name)
    }


    // Only null hides the title line; a blank title still shows as an empty line.
    if (mUser!!.job_title != null) {
      requireView().findViewById<AutoResizeTextView>(R.id.header_item_2).text = mUser!!.job_title
    } else {
      requireView().findViewById<AutoResizeTextView>(R.id.header_item_2).visibility = View.GONE
    }

    // Picks the location groups visible to the group that list this user; when there are several,
    // the last one in allLocations order is shown.
    val application = BeldaraApplication.get()
    val groupHelper = application.groupHelper
    val allLocations = groupHelper.allLocations?.filter { group ->
      group.isVisible_to_group && group.user_ids != null && group.user_ids.contains(mUser!!.id)
    }
    val location = allLocations?.lastOrNull()

    val fieldDefHelper = FieldDefinitionHelper()
    // Looks up the start_date field definition; the date is shown only when it exists and is
    // visible to the group.
    val startDateFieldDefinition = fieldDefHelper["start_date"]

    // With both a location and a visible start date the line reads "location • Starts on date" for
    // a future date and "location • Started date" otherwise. This branch then sets the default
    // gradient and returns, skipping the choices below.
    if ((location != null) && (startDateFieldDefinition != null) && startDateFieldDefinition.isVisible_to_group() && mUser!!.start_date != null && !mUser!!.start_date.isBlank()) {
      // start_date is parsed with the yyyy-MM-dd pattern, giving midnight local time, and then
      // shown in the locale's long date style.
      val dateString = mUser!!.start_date
      val format = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
      val date = format.parse(dateString)
      val formattedDate = DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault()).format(date)
      if (date.after(Dates.today)) {
        requireView().findViewById<AutoResizeTextView>(R.id.header_item_3).text =
          String.format("%s • Starts on %s", location.name, formattedDate)
      } else {
        requireView().findViewById<AutoResizeTextView>(R.id.header_item_3).text =
          String.format("%s • Started %s", location.name, formattedDate)
      }
      setGradientForColors()
      return
    }

    // Without both parts the line shows only the location name, else only the start date, else it
    // is hidden.
    if (location != null) {
      requireView().findViewById<AutoResizeTextView>(R.id.header_item_3).text = location.name
    } else if ((startDateFieldDefinition != null) && mUser!!.start_date != null && !mUser!!.start_date.isBlank() && startDateFieldDefinition.isVisible_to_group()) {
      val dateString = mUser!!.start_date
      val format = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
      val date = format.parse(dateString)
      val formattedDate = DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault()).format(date)
      if (date.after(Dates.today)) {
        requireView().findViewById<AutoResizeTextView>(R.id.header_item_3).text =
          String.format("Starts on %s", formattedDate)
      } else {
        requireView().findViewById<AutoResizeTextView>(R.id.header_item_3).text =
          String.format("Started %s", formattedDate)
      }

    } else {
      requireView().findViewById<AutoResizeTextView>(R.id.header_item_3).visibility = View.GONE
    }
    setGradientForColors()
  }


  /**
   * Shown only on another person's profile: userID 0 means one's own profile, and a positive id
   * equal to the signed-in id does too.
   */
  fun showApplaudButton() {
    runOnUiThread {
      if (userID > 0 && userID != PrefsUtils.getCurrentUserID()) {
        requireView().findViewById<AppCompatButton>(R.id.btnApplaudCoworker).visibility = View.VISIBLE
      }
    }
  }


  /**
   * Hides the applaud button on every tab change; only the recognition tab shows it again through
   * showApplaudButton.
   */
  override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
    runOnUiThread {
      requireView().findViewById<AppCompatButton>(R.id.btnApplaudCoworker).visibility = View.INVISIBLE
    }
    // Before sortFieldsList has built an adapter the chosen one is null, so the list stays empty
    // until the background sort calls this method again. An unknown id keeps the current adapter.
    val selectedAdapter = when (checkedId) {
      R.id.contactSectionTab -> contactsSectionAdapter
      R.id.aboutSectionTab -> aboutSectionAdapter
      R.id.recognitionSectionTab -> {
        showApplaudButton()
        recognlitionSectionAdapter
      }
      R.id.reportsSectionTab -> reportsSectionAdapter
      else -> recyclerView.adapter
    }
    // Stores the RadioButton id itself.
    selectedTab = checkedId
    recyclerView.adapter = selectedAdapter
    // Refreshes the adapter even when it was already attached, as when updateUI's callback
    // re-applies the same tab.
    selectedAdapter?.notifyDataSetChanged()
  }

  /**
   * The first run builds the adapter with the current mUser; later runs only call updateData() on
   * the UI thread and pass no new user.
   */
  private fun createRecognitionAdapter() {
    if (recognlitionSectionAdapter == null) {
      recognlitionSectionAdapter = RecognitionSectionAdapter(mUser!!)
    } else {
      runOnUiThread {
        recognlitionSectionAdapter?.updateData()
      }
    }
  }

  /**
   * Called from the background sort: a new adapter is built in place, since no view uses it yet,
   * while an existing, possibly attached, adapter is only updated on the UI thread.
   */
  private fun createAboutAdapter(aboutTabFields: ArrayList<Any>) {

    if (aboutSectionAdapter == null) {
      aboutSectionAdapter = AboutSectionAdapter(mUser!!, aboutTabFields)
    } else {
      runOnUiThread {
        aboutSectionAdapter?.updateData(aboutTabFields)
      }
    }

  }

  /**
   * Appends to the list it is given (the updates, emails and phones from sortFieldsList): a
   * made-up "slack" field definition when the user's "slack" app entry has a slack_id, then the
   * social profiles. The same list object is then handed to the adapter.
   */
  private fun createContactsRecyclerView(contactTabField: ArrayList<Any>) {


    // The cast to AbstractMap throws when the "slack" entry has another type; the exception is
    // printed and the entry is skipped.
    try {
      if (mUser!!.apps != null) {
        if ((mUser!!.apps["slack"] != null) && ((mUser!!.apps["slack"] as AbstractMap<*, *>)["slack_id"] != null)) {
          val fd = FieldDefinition()
          fd.field_name = "slack"
          fd.name = "Slack"
          fd.field_type = "slack"

          contactTabField.add(fd)
        }
      }
    } catch (e: Exception) {
      e.printStackTrace()
    }

    if (mUser!!.social_profiles != null) {
      if (mUser!!.social_profiles.size > 0) {
        // An empty string entry goes in before the social profiles whenever the list has at least
        // one, even if none of them has a url.
        contactTabField.add("")
        mUser!!.social_profiles.forEach {
          it?.let {
            if (it.url != null)
              contactTabField.add(it)
          }
        }
      }
    }

    if (contactsSectionAdapter == null) {
      contactsSectionAdapter = ContactsSectionAdapter(mUser!!, contactTabField)
    } else {
      runOnUiThread {
        contactsSectionAdapter?.updateData(contactTabField)
      }
    }
  }

  /**
   * Builds one flat list of header strings, each followed by its items. Department goes first
   * because it is inserted at indexes 0 and 1, before Teams; everything after Teams needs a
   * reports-to graph for the user and the org chart feature enabled.
   */
  private fun createReportsToRecylerView() {

    val reportsTabField = arrayListOf<Any>()
    val groupHelper = GroupHelper()
    var allGroups = groupHelper.all
    // groupHelper.all is only checked for null; the list shown is the user's own groups from
    // links.groups.
    if ((mUser!!.links != null) && (mUser!!.links.groups != null) && (allGroups != null)) {
      allGroups = groupHelper.getUserGroups(mUser!!.links.groups)
      if (allGroups != null) {
        if (allGroups.size > 0) {
          reportsTabField.add("Teams")
          reportsTabField.addAll(allGroups)
        }
      }
    }

    // The user's own reports-to node; its id, parent_id and data_id drive the lookups below.
    val graph = graphHelper.getReportsToGraphFromDataID(mUser!!.id.toString())
    var sharedRoleGraph: Graph? = null
    val sharedRoles = SharedRoleHelper().getAll(null)
    if (sharedRoles != null) {
      // When the user belongs to several shared roles, the last match in getAll order is kept.
      for (sharedRole in sharedRoles) {
        if (sharedRole.graphables.contains(mUser!!.id)) {
          sharedRoleGraph = graphHelper.getReportsToGraphFromDataID(sharedRole.id)
        }
      }
    }
    // The company's org chart flag gates every section after Teams.
    val company = CompanyHelper().get(PrefsUtils.getSelectedCompanyID())
    graph?.let { reportsToGraph ->
      if (company.feature_data.orgchart_enabled) {
        // A department led by the user's node wins; otherwise the one led by the user's manager
        // node is shown.
        var department = departmentHelper.getLedBy(reportsToGraph.id)
        val mainDepartment = departmentHelper.getLedBy(reportsToGraph.parent_id)
        val reportsToReportsToGraph = GraphHelper().get(reportsToGraph.parent_id)
        department = department ?: mainDepartment
        department?.let {
          reportsTabField.add(0, "Department")
          reportsTabField.add(1, it)
        }

        // Assistants of the user's node and the nodes this user assists.
        val assistantGraphs = graphHelper.getAssistants(reportsToGraph.id)
        val assistantToGraphs = graphHelper.getAssistantTo(reportsToGraph)
        val assistantToReportsToGraph: ArrayList<Graph> = arrayListOf<Graph>()
        // Collects the parent node of each node the user assists.
        assistantToGraphs?.forEach { g ->
          assistantToReportsToGraph.add(GraphHelper().get(g.parent_id) as Graph)
        }
        // The manager is left out of Reports To when the same graph, by equals, is already in
        // assistantToReportsToGraph, so it shows once, under Assistant To.
        if ((reportsToReportsToGraph != null) && (assistantToReportsToGraph.contains(reportsToReportsToGraph) == false)) {
          reportsTabField.add("Reports To")
          reportsTabField.add(reportsToReportsToGraph)
        }
        // When the user holds a shared role, that role's dotted-line parents are shown instead of
        // the user's own.
        var dottedLinesGraph = graphHelper.getDottedLineGraphFromDataID(reportsToGraph.data_id)
        if (sharedRoleGraph != null) {
          dottedLinesGraph = graphHelper.getDottedLineGraphFromDataID(sharedRoleGraph.data_id)
        }
        // Dotted-line managers are listed after a "Reports To" header, which is added even when
        // there is no solid-line manager.
        dottedLinesGraph?.dottedLineParents?.let {
          if (it.size > 0) {
            if (!reportsTabField.contains("Reports To")) {
              reportsTabField.add("Reports To")
            }
            reportsTabField.add("Dotted Lines")
            reportsTabField.addAll(it)
          }
        }


        if (sharedRoleGraph != null) {
          reportsTabField.add("Shares Role With")
          reportsTabField.add(sharedRoleGraph)
        }

        if (assistantToReportsToGraph.size > 0) {
          reportsTabField.add("Assistant To")
          reportsTabField.addAll(assistantToReportsToGraph)
        }

        // The Assistants header is added whenever the lookup returns a list, even an empty one.
        assistantGraphs?.let {
          reportsTabField.add("Assistants")
          reportsTabField.addAll(assistantGraphs)
        }


        // Direct reports are children, by the reports_to predicate, of the shared-role node when
        // there is one, otherwise of the user's own node.
        val directReportsGraphs = graphHelper.getAll(
          "parent_id=? AND predicate=?",
          arrayOf(
            (sharedRoleGraph?.id ?: reportsToGraph.id).toString(),
            "reports_to"
          )
        )


        directReportsGraphs?.let { _graphs ->

          // Find the SharedRole graphs
          val graphs = _graphs.filter { it.type == "Graph::SharedRole" }

          // Remove the SharedRoles' graphables from the direct reports
          val sharedRoles = graphs.mapNotNull { sharedRoleHelper.get(it.data_id) }
          // Example: if a shared-role child has graphables 12 and 15, graphs whose data_id parses
          // to 12 or 15 are removed from the direct reports, which keeps only the shared-role
          // entry for them.
          val sharedRoleGraphablePlacements = sharedRoles.flatMap { it.graphables }.toMutableList()
          sharedRoleGraphablePlacements.forEach { id ->
            _graphs.removeAll {
              it.data_id?.toLong() == id
            }
          }

          // Remove an assistant from the direct reports unless they have connections of their own
          assistantGraphs?.forEach { aGraph ->
            _graphs.find { it.data_id == aGraph.data_id }?.let {
              // An assistant who has child connections of their own stays in the direct reports.
              val hasOthers = graphHelper.hasChildConnections(it.id)
              if (!hasOthers) {
                _graphs.removeAll { innerValue ->
                  innerValue.data_id == aGraph.data_id
                }
              }
            }
          }

          // Sorts in place using Graph's own ordering.
          _graphs.sort()

          // The Direct Reports header is added whenever the query returns a list, even when
          // filtering has emptied it.
          reportsTabField.add("Direct Reports")
          reportsTabField.addAll(_graphs)
        }

        // Dotted-line reports of the user's node, joined by those of the shared role below.
        var dottedLineGraphs = reportsToGraph.dottedLineChildren
        sharedRoleGraph?.let {
          // addAll adds the shared role's dotted-line children to dottedLineGraphs.
          dottedLineGraphs = dottedLineGraphs?.apply { addAll(it.dottedLineChildren) } ?: it.dottedLineChildren
        }

        dottedLineGraphs?.let { _dashedLineGraphs ->

          if (_dashedLineGraphs.size > 0) {

            // Find the SharedRole graphs
            val graphs = _dashedLineGraphs.filter { it.type == "Graph::SharedRole" }

            // Remove the SharedRoles' graphables from the dotted line reports
            val sharedRoles = graphs.mapNotNull { sharedRoleHelper.get(it.data_id) }
            val sharedRoleGraphablePlacements = sharedRoles.flatMap { it.graphables }

            sharedRoleGraphablePlacements.forEach { id ->
              _dashedLineGraphs.removeAll {
                it.data_id?.toLong() == id
              }
            }

            // Sort and Show the dotted line direct reports
            _dashedLineGraphs.sort()

            // Ensures a Direct Reports header sits above the dotted-line reports, so the list can
            // hold two "Dotted Lines" headers: one for dotted-line managers and one for
            // dotted-line reports.
            if (!reportsTabField.contains("Direct Reports")) {
              reportsTabField.add("Direct Reports")
            }

            reportsTabField.add("Dotted Lines")
            reportsTabField.addAll(_dashedLineGraphs)
          }
        }

      }
    }

    // Same create-once, update-on-UI-thread rule as the other tab adapters.
    if (reportsSectionAdapter == null) {
      reportsSectionAdapter = ReportsSectionAdapter(mUser!!, reportsTabField)
    } else {
      runOnUiThread {
        reportsSectionAdapter?.updateData(reportsTabField)
      }
    }
  }


  /**
   * Reads the User property named by field_name through reflection, treating empty values as
   * absent: null, a Long of 0, an exact ArrayList with no items and a blank String all return
   * null. For example, a Long field holding 0 returns null, so sortFieldsList skips that field.
   */
  private fun getValueForFieldDefinition(fieldDefinition: FieldDefinition): Any? {
    try {
      val field = User::class.java.getDeclaredField(fieldDefinition.field_name)
      field.isAccessible = true
      val value = field.get(mUser)

      if (value == null) {
        return null
      }

      // Check for Primitives and Strings
      // Return null if the value is not set
      if ((value is Long) && (value == 0L)) {
        return null
      } else if (value.javaClass == ArrayList::class.java) {
        if ((value as ArrayList<*>).size == 0) {
          return null
        }
      } else if ((value.javaClass == String::class.java) && (value as String).isBlank()) {
        return null
      }
      return value
    } catch (ex: NoSuchFieldException) {
      // No declared User field of that name means a custom field: array and enum types come from
      // BlobUtils as a list, where an empty list counts as absent, and other types come from
      // custom_fields as a string.
      if ((fieldDefinition.field_type == "array") || (fieldDefinition.field_type == "enum")) {
        val value = BlobUtils.getArrayListFromField(fieldDefinition, mUser)
        return if ((value != null) && !value.isEmpty()) {
          value
        } else {
          null
        }
      } else {
        val value = BlobUtils.getStringFromObject(mUser!!.custom_fields[fieldDefinition.field_name])
        return if (value != null) {
          value
        } else {
          null
        }
      }
    } catch (ex: IllegalAccessException) {
      return null
    }
  }


  /**
   * Moves date into the current year, or into the next year when it has already passed. It returns
   * true only when the result is strictly after now and before now plus 7 days. A birthday three
   * days ahead gives true. A date equal to today gives false, because its midnight is before the
   * current time, so it moves to the next year.
   */
  private fun dateWithinAWeek(date: Date): Boolean {
    val dcal = GregorianCalendar.getInstance(Locale.getDefault())
    dcal.time = date
    val today = GregorianCalendar.getInstance(Locale.getDefault())
    // Shifting by the year difference keeps month and day; a 29 February date lands on 28 February
    // in a non-leap year, because Calendar.add clamps the day.
    dcal.add(Calendar.YEAR, today.get(Calendar.YEAR) - dcal.get(Calendar.YEAR))
    // A copy of the current moment, used as the lower bound and compared with dcal.
    val todayCal: Calendar = GregorianCalendar.getInstance(Locale.getDefault())
    todayCal.time = today.time
    if (dcal.before(todayCal)) dcal.add(Calendar.YEAR, 1)
    val aWeekFromToday: Calendar = GregorianCalendar.getInstance(Locale.getDefault())
    aWeekFromToday.time = today.time
    aWeekFromToday.add(Calendar.DAY_OF_MONTH, 7)
    return dcal.after(todayCal) && dcal.before(aWeekFromToday)
  }

  /**
   * Runs on the background thread started by updateUI. The contacts list is an Updates block
   * followed by email and phone fields, and createContactsRecyclerView adds the other contact
   * entries. The about list is the public custom fields, then a Private section. The reports and
   * recognition adapters are refreshed last.
   */
  fun sortFieldsList() {


    val fieldDefs: ArrayList<FieldDefinition> = FieldDefinitionHelper().all

    val excludedFieldDefs = arrayOf(
      "first_name", "last_name", "job_title", "start_date", "nickname", "photo"
    )
    val primaryFielDefinitions = ArrayList<FieldDefinition>()
    val emailFieldDefinitions = ArrayList<FieldDefinition>()
    val phoneFieldDefinitions = ArrayList<FieldDefinition>()
    val publicCustomFields = ArrayList<Any>()
    val privateCustomFields = ArrayList<FieldDefinition>()
    val egoBlobTabFields = ArrayList<Any>()


    val statusHelper = StatusHelper()
    // Current statuses are today's; upcoming ones cover from the start of tomorrow to six months
    // after tomorrow.
    val currentStatuses: ArrayList<Status>? = statusHelper.getStatusOfTheDayforUser(mUser!!.id)
    val upcomingStatuses: ArrayList<Status>? = statusHelper.getStatusForUser(
      mUser!!.id,
      Dates.tomorrow.beginningOfDay.time,
      Dates.tomorrow.plus(6.months).time,
      3
    )

    val birthDateFieldDefinition = FieldDefinitionHelper().get("birth_date")
    val startDateFieldDefinition = FieldDefinitionHelper().get("start_date")

    val currentUpdates = arrayListOf<Any>()
    val upcomingUpdates = arrayListOf<Any>()

    currentStatuses?.let { currentUpdates.addAll(it) }

    // A birthday today goes to index 0, ahead of today's statuses; one within the next week goes
    // to Upcoming.
    if ((birthDateFieldDefinition != null) && (mUser?.birth_date != null)) {
      val birthDate: Date = mUser?.birth_date!!.toDate("yyyy-MM-dd")
      if (DateUtils.isToday(birthDate)) {
        currentUpdates.add(0, birthDateFieldDefinition)
      } else if (dateWithinAWeek(birthDate)) {
        upcomingUpdates.add(birthDateFieldDefinition)
      }
    }

    // Example: birthday and start date both today with two statuses gives birthday, start date,
    // status, status; without the birthday, the start date goes after the statuses.
    if ((startDateFieldDefinition != null) && (mUser?.start_date != null)) {
      val startDate: Date = mUser?.start_date!!.toDate("yyyy-MM-dd")
      if (DateUtils.isToday(startDate)) {
        if (currentUpdates.contains(birthDateFieldDefinition)) {
          currentUpdates.add(1, startDateFieldDefinition)
        } else {
          currentUpdates.add(startDateFieldDefinition)
        }
      } else if (dateWithinAWeek(startDate)) {
        upcomingUpdates.add(startDateFieldDefinition)
      }
    }
    upcomingStatuses?.let {
      if (it.size > 0) {
        upcomingUpdates.addAll(it)
      }
    }

    // Add the Fields to the Big List
    if (currentUpdates.isNotEmpty() || upcomingUpdates.isNotEmpty()) {
      egoBlobTabFields.add("Updates")

      if(currentUpdates.isNotEmpty()) {
        egoBlobTabFields.add("Today")
        egoBlobTabFields.addAll(currentUpdates)
      }

      if(upcomingUpdates.isNotEmpty()) {
        egoBlobTabFields.add("Upcoming")
        egoBlobTabFields.addAll(upcomingUpdates)
      }

      egoBlobTabFields.add("")
    }


    // Skips photo, reports_to_id and every field whose value getValueForFieldDefinition reports as
    // empty.
    for (fieldDefinition in fieldDefs) {

      if (fieldDefinition.field_name == "photo") {
        continue
      }
      if (fieldDefinition.field_name == "reports_to_id") {
        continue
      }

      // Check for empty values
      val value = getValueForFieldDefinition(fieldDefinition)
      if (value == null) {
        continue
      }

      // Check for primary Field Definitions
      if (excludedFieldDefs.contains(fieldDefinition.field_name)) {
        // Names in excludedFieldDefs are kept out of the email, phone and custom lists, because
        // the else-if chain stops at the first match.
        primaryFielDefinitions.add(fieldDefinition)
      }
      // Check for email field definitions
      else if (fieldDefinition.field_type == "email") {
        emailFieldDefinitions.add(fieldDefinition)
      }
      // Check for phone field definitions
      else if (fieldDefinition.field_type == "phone") {
        phoneFieldDefinitions.add(fieldDefinition)
      }
      // Public and private custom fields
      else {
        // Private custom fields are listed only on one's own profile or for an admin; fields that
        // are neither public nor private are dropped.
        val isCurrentUser = ((mUser!!.id == PrefsUtils.getCurrentUserID()) || PrefsUtils.getLoggedInUserisAdmin())
        if (fieldDefinition.isPublic() == true) {
          publicCustomFields.add(fieldDefinition)
        } else if ((fieldDefinition.isPrivate() == true) && isCurrentUser) {
          privateCustomFields.add(fieldDefinition)
        }
      }
    }

    // Emails come before phones, both after the Updates block.
    egoBlobTabFields.addAll(emailFieldDefinitions)
    egoBlobTabFields.addAll(phoneFieldDefinitions)
    createContactsRecyclerView(egoBlobTabFields)


    // The Private header and its fields follow the public custom fields only when at least one
    // private field remains.
    if (privateCustomFields.size > 0) {
      publicCustomFields.add("Private")
      publicCustomFields.addAll(privateCustomFields)
    }
    // All three run on the background thread; each adapter method moves its update to the UI
    // thread itself.
    createAboutAdapter(publicCustomFields)
    createReportsToRecylerView()
    createRecognitionAdapter()

  }


  /**
   * Swaps the overflow icon text while the popup is open and restores it on dismiss. Sign out and
   * help appear only on one's own profile, ping only on someone else's when the company enables
   * it, and sync only on one's own profile with company sync on; share is left untouched.
   */
  fun showOverflowMenu(view: View) {
    val popupMenu = PopupMenu(view.context, view, Gravity.END)
    requireView().findViewById<IconButton>(R.id.menu_overflow).text =
      context?.resources?.getString(R.string.icon_overflow_open)
    popupMenu.setOnDismissListener {
      requireView().findViewById<IconButton>(R.id.menu_overflow).text =
        context?.resources?.getString(R.string.icon_overflow)
    }
    popupMenu.setOnMenuItemClickListener(this@BeldaraProfileFragment)

    val inflater = popupMenu.menuInflater
    inflater.inflate(R.menu.menu_profile_overflow, popupMenu.menu)

    // Must be assigned before disableSync below, which sets its checked state.
    mSyncMenuItem = popupMenu.menu.findItem(R.id.menu_sync)
    val isSyncActive = PrefsUtils.getIsSyncEnabled()
    mSyncMenuItem.isChecked = isSyncActive
    val currentUser = UserHelper().get(PrefsUtils.getCurrentUserID())
    val signOutMenuItem = popupMenu.menu.findItem(R.id.menu_sign_out)
    val helpMenuItem = popupMenu.menu.findItem(R.id.menu_help)
    val pingMenuItem = popupMenu.menu.findItem(R.id.menu_ping)

    signOutMenuItem.isVisible = (currentUser!!.id == mUser!!.id)
    helpMenuItem.isVisible = (currentUser.id == mUser!!.id)
    val company = CompanyHelper().get(PrefsUtils.getSelectedCompanyID())
    pingMenuItem.isVisible =
      ((currentUser.id != mUser!!.id) && company.feature_data.ping_enabled)


    // On one's own profile with company sync off, every opening of the menu runs disableSync,
    // clearing the preference and removing synced contacts when permission allows.
    if (mUser!!.id == PrefsUtils.getCurrentUserID()) {
      if (!PrefsUtils.getCompanySyncEnabled()) {
        disableSync()
        mSyncMenuItem.isVisible = false
      } else {
        mSyncMenuItem.isVisible = true
      }

    } else {
      mSyncMenuItem.isVisible = false
    }

    popupMenu.show()
  }

  /**
   * Returns true for every id, so every click counts as handled, even for ids not listed.
   */
  override fun onMenuItemClick(menuItem: MenuItem): Boolean {
    when (menuItem.itemId) {
      R.id.menu_help -> tapHelp()
      R.id.menu_sync -> tapSyncContacts()
      R.id.menu_sign_out -> tapSignOut()
      R.id.menu_share -> tapShareContact()
      R.id.menu_ping -> tapPingContact()
    }
    return true
  }

  /**
   * Passes the whole User as a Serializable argument to the ping screen.
   */
  private fun tapPingContact() {
    val args = Bundle()
    args.putSerializable("user", mUser)
    Navigation.findNavController(view!!)
      .navigate(R.id.action_beldaraProfileFragment_to_beldaraPingFragment, args)
  }

  /**
   * Opens the help centre with categories collapsed, only while a context is attached; the
   * analytics event is sent either way.
   */
  private fun tapHelp() {
    AnalyticsHelper.sendTrack(activity, "Mobile Help Opened")
    if (context != null) {
      HelpCenterActivity.builder()
        .withCategoriesCollapsed(true)
        .show(context!!)
    }
  }

  /**
   * Pending API requests are cancelled before logging out.
   */
  private fun tapSignOut() {
    AnalyticsHelper.sendTrack(activity, "Mobile User Signed Out")
    val app = BeldaraApplication.get()
    app.api.cancelAllRequest()
    signOutApplication()
  }

  /**
   * With both contacts permissions already granted, sync is turned on and started at once;
   * otherwise the system dialog is shown and onRequestPermissionsResult finishes the work.
   */
  private fun requestPermissions() {
    val permissions =
      arrayOf(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)

    if (ActivityCompat.checkSelfPermission(
        context!!,
        permissions[0]
      ) == PackageManager.PERMISSION_GRANTED
      && ActivityCompat.checkSelfPermission(
        context!!,
        permissions[1]
      ) == PackageManager.PERMISSION_GRANTED
    ) {
      PrefsUtils.setIsSyncEnabled(true)
      mSyncMenuItem.isChecked = true
      startContactSyncAdapter()
      return
    } else {
      // These two arguments call Fragment.requestPermissions, not this private no-argument method.
      requestPermissions(
        permissions,
        REQUEST_CODE_ASK_PERMISSIONS
      )
    }
  }

  /**
   * Shows a progress dialog while the contact is shared and dismisses it afterwards.
   */
  private fun tapShareContact() {
    AnalyticsHelper.sendTrack(activity, "Mobile Contact Shared")
    var progressDialog = ProgressDialog(activity)
    progressDialog.setMessage("Loading...")
    progressDialog.show()
    // shareContact is an ordinary function, so runBlocking runs it to completion on the calling
    // thread before the dialog is dismissed.
    runBlocking {
      shareContact()
      progressDialog.dismiss()
    }
  }

  fun shareContact() {
    UIUtils.shareContactWithPerms(activity, mUser)
  }

  /**
   * Requests one manual, expedited sync for the company's account against the Contacts authority,
   * then lets UIUtils set the periodic syncs.
   */
  private fun startContactSyncAdapter() {
    val extras = Bundle()
    extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true)
    extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true)

    val selectedCompanyName = PrefsUtils.getSelectedCompanyName()
    // Falls back to "Beldara" when no company name is stored.
    val accountName = if (selectedCompanyName == null || selectedCompanyName == "") "Beldara" else selectedCompanyName
    // The account type comes from Constants; disableSync removes raw contacts by this same type.
    val pbAccount = Account(accountName, Constants.ACCOUNT_TYPE)

    val request = SyncRequest.Builder()
      .syncOnce()
      .setSyncAdapter(pbAccount, ContactsContract.AUTHORITY)
      .setExtras(extras)
      .build()

    ContentResolver.requestSync(request)

    UIUtils.setPeriodicSyncAdapters()
  }


  /**
   * Dialog wording follows the current state. Example: with sync on, the title is "Stop Syncing
   * Contacts" and the message says the company's contacts will be removed from the Contacts app.
   */
  private fun tapSyncContacts() {
    val builder = AlertDialog.Builder(context!!)
    val title: String?
    val message: String?
    val buttonTitle: String?

    if (PrefsUtils.getIsSyncEnabled()) {
      title = "Stop Syncing Contacts"
      message = "removed from"
      buttonTitle = "STOP SYNC"
    } else {
      title = "Sync Contacts"
      message = "added to"
      buttonTitle = "SYNC"
    }
    builder.setTitle(title)
    val finalString = String.format("%s contacts will be %s the Contacts app.", PrefsUtils.getSelectedCompanyName(), message)
    builder.setMessage(finalString)

    // Turns sync off when it is on; otherwise both remaining branches ask for permissions, and
    // only the first one also records that permission has been asked for.
    builder.setPositiveButton(buttonTitle) { dialog, _ ->
      dialog.dismiss()
      if (PrefsUtils.getIsSyncEnabled()) {
        disableSync()
      } else if (!UIUtils.hasAskedPermission()) {
        UIUtils.setHasAskedPermission(true)
        requestPermissions()
      } else {
        requestPermissions()
      }
    }
    builder.setNegativeButton(
      getString(R.string.profile_sync_contact_alert_negavtive_button_title)
    ) { dialog, _ ->
      dialog.dismiss()
    }
    builder.create()
    builder.show()
  }


  /**
   * The preference and the menu check are cleared first, so sync counts as off even when the rows
   * cannot be removed.
   */
  private fun disableSync() {
    PrefsUtils.setIsSyncEnabled(false)
    mSyncMenuItem.isChecked = false
    // With CALLER_IS_SYNCADAPTER set, deletions remove the raw contact rows at once instead of
    // only marking them deleted.
    val contentUri = ContactsContract.RawContacts.CONTENT_URI.buildUpon()
      .appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true")
      .build()

    // Without WRITE_CONTACTS, synced rows stay in place.
    val hasPermission = activity?.checkSelfPermission(Manifest.permission.WRITE_CONTACTS)
    if ((hasPermission == null) || (hasPermission != PackageManager.PERMISSION_GRANTED)) {
      return
    }
    // Deletes every raw contact whose account type matches, across all accounts of that type.
    val count = activity?.contentResolver?.delete(
      contentUri,
      ContactsContract.RawContacts.ACCOUNT_TYPE + " = ?",
      arrayOf<String>(Constants.ACCOUNT_TYPE)
    )
    PBLogger.d(String.format("Rows deleted: %d", count))
  }

  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
    if (requestCode == REQUEST_CODE_ASK_PERMISSIONS) {

      // Only the first result, READ_CONTACTS in the order requested, decides the outcome; an empty
      // or denied result calls disableSync.
      if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        PrefsUtils.setIsSyncEnabled(true)
        mSyncMenuItem.isChecked = true
        startContactSyncAdapter()
      } else {
        disableSync()
      }
    } else {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
  }

  /**
   * UIUtils.logout receives an empty string as its second argument.
   */
  private fun signOutApplication() {
    UIUtils.logout(context, "")
  }

  /**
   * Fixed name returned for this screen.
   */
  override fun getFragmentTag(): String {
    return "Profile Screen"
  }

}
