/*
 * Lets the signed-in user edit their profile across four tabs (general, contact, about and
 * reporting), each backed by an EditListAdapter and shown one at a time in a single RecyclerView.
 * onStart loads mUser, and onResume then builds or refreshes the adapters and shows the tab named
 * by the "selected_tab" argument. Because updateHeader, onSave and the reporting tab dereference
 * mUser with !!, that order is required. Saving sends a new User holding only the id and the
 * changed fields, and switching tabs with pending edits first asks whether to save or discard
 * them. Tapping the avatar checks the storage permission, lets the user take a photo or pick one,
 * then scales it, compresses it to JPEG, Base64-encodes it and sends it in a patch request.
 */
package com.beldara.ui.modules.editprofile

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.format.DateFormat
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RadioGroup
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.Response
import com.google.gson.Gson
import com.joanzapata.iconify.IconDrawable
import com.joanzapata.iconify.fonts.PBIcons
import com.beldara.BeldaraApplication
import com.beldara.R
import com.beldara.android.widget.RadioIconButton
import com.beldara.layouts.BeldaraProgressView
import com.beldara.layouts.RoundedImageView
import com.beldara.sdk.Utils.PrefsUtils
import com.beldara.sdk.api.helpers.FieldDefinitionHelper
import com.beldara.sdk.api.helpers.GroupHelper
import com.beldara.sdk.api.helpers.UserHelper
import com.beldara.sdk.api.models.FieldDefinition
import com.beldara.sdk.api.models.Group
import com.beldara.sdk.api.models.Links
import com.beldara.sdk.api.models.User
import com.beldara.sdk.api.requests.PatchUserRequest
import com.beldara.ui.fragments.BeldaraNavFragment
import com.beldara.ui.navigation.BeldaraMainActivity
import com.beldara.utils.AnalyticsHelper
import com.beldara.utils.BitmapUtils
import com.beldara.utils.UIUtils
import com.beldara.utils.extensions.singleClick
import com.segment.analytics.Properties
import com.squareup.picasso.Picasso

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.util.Date

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BeldaraProfileEditFragment : BeldaraNavFragment(R.color.beldaraPrimaryColor) {

    /**
     * Sets isEnabled on every child of the segmented control, so true enables all tabs and false
     * disables them. Each child is cast to RadioIconButton, so any other kind of child view throws
     * ClassCastException. With no children the range 0..-1 is empty and nothing runs.
     */
    fun disabledSegmentedControl(clickable: Boolean) {
        val segmentedControl = requireView().findViewById<RadioGroup>(R.id.segmented_control)
        val count = segmentedControl.childCount

        for (i in 0..count - 1) {
            with(requireView().findViewById<RadioGroup>(R.id.segmented_control).getChildAt(i) as RadioIconButton) {
                isEnabled = clickable
            }
        }
    }

    /**
     * A disabled save button is drawn at half opacity and an enabled one at full opacity, so the
     * state is visible as well as enforced through isEnabled.
     */
    fun toggleSaveButtonState(enabled: Boolean) {
        if (enabled) {
            requireView().findViewById<Button>(R.id.btn_save).alpha = 1f
        } else {
            requireView().findViewById<Button>(R.id.btn_save).alpha = 0.50f
        }
        requireView().findViewById<Button>(R.id.btn_save).isEnabled = enabled
    }


    override fun setStatusBarStyle() {
        val window = activity?.window
        // decorView is force-unwrapped on the next line, so this method throws if the fragment has
        // no activity window.
        window?.addFlags(0)
        // or sets the light-status-bar flag, so repeated calls keep the same icon
        // style.
        val visibility = window?.decorView!!.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        window.decorView.systemUiVisibility = visibility
        // Passing a null theme resolves the color without any theme attributes.
        window.statusBarColor = resources.getColor(R.color.beldaraPrimaryColor,null)
    }

    override fun getFragmentTag(): String {
        return "Profile Edit Screen"
    }

    /**
     * Root view inflated in onCreateView and returned to the framework; the other methods reach
     * views through requireView() instead.
     */
    private var v: View? = null
    /**
     * Each adapter is created once, on the first updateUI, and then only refreshed, so unsaved
     * edits kept in an adapter's newValues survive later resumes.
     */
    private var generalSectionAdapter: EditListAdapter? = null
    private var contactsSectionAdapter: EditListAdapter? = null
    private var aboutSectionAdapter: EditListAdapter? = null
    private var reportsSectionAdapter: EditListAdapter? = null

    /**
     * Tab chosen by the "selected_tab" argument: 2 shows About, 3 shows Reporting, and any other
     * value, including the default 0, shows Contact. It is only written in onCreateView, so every
     * resume shows this tab again.
     */
    private var selectedTab:Int = 1

    /**
     * Loaded in onStart from the locally stored user; it is replaced by the server response after
     * a photo upload.
     */
    var mUser: User? = null

    private var alertDialog: AlertDialog? =null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Hides the bottom navigation only when the host is BeldaraMainActivity; other hosts are
        // left as they are.
        if (activity is BeldaraMainActivity) {
            (activity as BeldaraMainActivity).toggleBottomNavigation(false)
        }
        v = inflater.inflate(R.layout.fragment_edit_profile, container, false)

        // A missing arguments bundle or a missing key both give 0, which updateUI maps to the
        // Contact tab.
        selectedTab = arguments?.getInt("selected_tab") ?:0

        val linearLayoutManager = LinearLayoutManager(context)
        val recyclerView = v!!.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = linearLayoutManager
        recyclerView.addItemDecoration(EditProfileDividerItemDecoration(requireContext()))


        // Leaves without saving; pending edits in the adapters are dropped along with the
        // fragment.
        v?.findViewById<Button>(R.id.btn_cancel)?.singleClick {
            Navigation.findNavController(requireView()).navigateUp()
        }
        v?.findViewById<Button>(R.id.btn_save)?.singleClick {
            // On failure the screen stays open, because onSave has already restored the button and
            // shown a toast. On success the groups are fetched with empty listeners and the screen
            // closes.
            onSave { success, _ ->
                if (success) {
                    BeldaraApplication.get().api.getGroups(
                        Response.Listener { },
                        Response.ErrorListener { }
                    )
                    // The response can arrive after the view is destroyed, so navigation only
                    // happens when a view still exists.
                    view?.let { Navigation.findNavController(it).navigateUp() }
                }
            }
        }
        return v
    }

    /**
     * Swaps the save button and the progress bar between visible and gone. Calls must come in
     * pairs: onSave calls it once on entry and once on every exit, so an unpaired call leaves the
     * spinner showing where the button should be.
     */
    fun presentOrHideProgressAction() {
        requireView().findViewById<Button>(R.id.btn_save).visibility =
            if (requireView().findViewById<Button>(R.id.btn_save).visibility == View.VISIBLE) View.GONE else View.VISIBLE
        requireView().findViewById<ProgressBar>(R.id.progress_action).visibility =
            if (requireView().findViewById<ProgressBar>(R.id.progress_action).visibility != View.VISIBLE) View.VISIBLE else View.GONE
    }

    fun onSave(callback: (success: Boolean, updateUser: User?) -> Unit) {
        // Dismiss focus from any text field in the keyboard
        requireView().findViewById<RecyclerView>(R.id.recyclerView).requestFocus()

        presentOrHideProgressAction()

        // The RecyclerView always holds one of the four section adapters once updateUI has run.
        // Before that, the adapter is null and the cast throws.
        val currentAdapter = requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter as EditListAdapter

        // When validation fails, nothing is sent and the callback is never invoked, so callers
        // stay on the current tab.
        if (!currentAdapter.isValid()) {
            Toast.makeText(context, "Invalid field values", Toast.LENGTH_LONG).show()

            presentOrHideProgressAction()

            return
        }

        // A fresh User carrying only the id means the request holds just the keys found in
        // newValues; fields that were not edited are left out.
        val user = User()
        user.id = mUser!!.id


        for (key in currentAdapter.newValues.keys) {

            // For the "teams" key, the group ids come from the adapter's currentGroups rather than
            // from the stored text value.
            if (key == "teams") {
                if (user.links == null) {
                    user.links = Links()
                }

                val groupIds = ArrayList<Int>()

                for (group in currentAdapter.currentGroups){
                    groupIds.add(group.id)
                }

                user.links!!.groups = groupIds
                continue
            }

            // Keys with no matching FieldDefinition are skipped silently.
            val field = FieldDefinitionHelper().get(key) ?: continue
            val value = currentAdapter.getTextValue(key)


            // The location is stored as text (a group name) but sent as a group id. The first
            // group found by name becomes both the saved current location and the only entry in
            // links.locations; when none is found, an empty list is sent. value!! throws if the
            // location key has no text value.
            if (key.equals("location", true)) {
                if (user.links == null) {
                    user.links = Links()
                }

                var ids = ArrayList<Int>()

                val myArray = arrayOf(value!!)

                val id = BeldaraApplication.get().groupHelper.getAll(null,"name=?",myArray)
                if (id != null && id[0] != null) {
                    ids.add(id[0].id)
                    PrefsUtils.setCurrentUserLocation(id[0].id)

                    user.links!!.locations = ids
                } else {
                    user.links!!.locations = ArrayList<Int>()
                }
                continue
            } else if (key.equals("skills", true)) {
                // The value is a JSON array string, so ["a","b"] becomes a two-item list of
                // strings.
                user.setSkills(Gson().fromJson(value, ArrayList::class.java) as ArrayList<String>)

                continue
            } else if (key.equals("interests", true)) {
                user.interests = Gson().fromJson(value, ArrayList::class.java) as ArrayList<String>
                continue
            }

            if (field.isCustomField) {
                // Field type 1 and multi-valued type 10 hold JSON lists, type 11 holds a YES/NO flag
                if (UIUtils.getFieldType(field) == 1 ||
                        (UIUtils.getFieldType(field) == 10 && field.isMultiple)) {

                    // Gson parses the JSON text into a generic list, so the entries are sent as
                    // Gson produced them.
                    user.custom_fields[key] = Gson().fromJson(value, ArrayList::class.java)
                } else if (UIUtils.getFieldType(field) == 11 && value != null) {
                    // Only the exact text "YES" gives true; "NO" or any other text gives false. A
                    // null value falls through to the branch below and is stored as "".
                    user.custom_fields[key] = value == "YES"
                } else {
                    user.custom_fields.remove(key)
                    user.custom_fields[key] = if (value != null) value else ""
                }
                continue
            }

            // Built-in fields never receive null: a missing value is sent as an empty string.
            var staticValue: String = ""
            if (value != null) {
                staticValue = value
            }

            user.setStaticField(key, staticValue)

        }

        // The success handler overwrites the current-location preference from the server's answer:
        // the first location id when there is one, otherwise -1. This replaces anything stored
        // while the request was being built.
        BeldaraApplication.get().api.postUser(
            user,
            Response.Listener { updatedUser ->
                if (updatedUser.links != null && updatedUser.links!!.locations != null && updatedUser.links!!.locations!!.isNotEmpty()) {
                    PrefsUtils.setCurrentUserLocation(updatedUser.links!!.locations!![0].toLong())
                } else {
                    PrefsUtils.setCurrentUserLocation(-1)
                }

                presentOrHideProgressAction()

                var properties = Properties()

                // The list of changed field names is attached to the analytics event only when at
                // least one key was edited.
                if (currentAdapter.newValues.keys.count() > 0) {
                    properties.put("fields",currentAdapter.newValues.keys)
                }

                AnalyticsHelper.sendTrack(context,"Mobile Edit Profile Saved", properties)

                callback(true, updatedUser)
            },
            Response.ErrorListener {
                // The progress state is restored before the callback runs, so a caller that reacts
                // to failure finds the save button visible again.
                presentOrHideProgressAction()

                callback(false, null)
                Toast.makeText(
                    context,
                    "We encountered an error while processing your request. Please try again.",
                    Toast.LENGTH_LONG
                ).show()
            }
        )
    }

    override fun onStart() {
        super.onStart()

        // May give null if no user with the stored id exists locally; the later !! dereferences
        // would then throw.
        mUser =  UserHelper().get(PrefsUtils.getCurrentUserID())
    }

    override fun onResume() {
        super.onResume()
        updateUI()
    }

    /**
     * Runs on every resume. It redraws the header, creates the adapters or refreshes existing
     * ones, and puts the tab from selectedTab on screen.
     */
    private fun updateUI() {
         updateHeader()
        sortFieldsList()
        val selectedRadioId:Int

        val selectedItem:String

        when (selectedTab) {
          2 ->  {
              selectedItem = "About"
              requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter=aboutSectionAdapter
              selectedRadioId = R.id.aboutSectionTab
          }

          3 -> {
              selectedItem = "Reporting"
              requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter=reportsSectionAdapter
              selectedRadioId = R.id.reportingSectionTab
          }
          else ->  {
              selectedItem = "Contact"
              requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter= contactsSectionAdapter

              selectedRadioId = R.id.contactSectionTab
          }
        }

        AnalyticsHelper.sendTrack(context,"Mobile Profile Editing $selectedItem Section")


        // Records which tab is shown so the next tab tap can find the adapter holding pending
        // edits. Checking the radio button through code does not fire the click listeners, so
        // switchTo is not triggered here.
        previousCheckedItemId = selectedRadioId
        requireView().findViewById<RadioGroup>(R.id.segmented_control).check(selectedRadioId)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter?.notifyDataSetChanged()


    }

    private fun updateHeader() {


        // Loads the "large" avatar URL when the user has avatar URLs, otherwise the bundled
        // default image.
        if (mUser!!.avatar_urls != null) {
            Picasso.get()
                .load(mUser!!.avatar_urls!!["large"])
                .into(requireView().findViewById<RoundedImageView>(R.id.header_profile_image))
        } else {
            requireView().findViewById<RoundedImageView>(R.id.header_profile_image).setImageDrawable(resources.getDrawable(R.drawable.avatar_default,null))
        }


        requireView().findViewById<ImageView>(R.id.iv_profile_camera_ic).setImageDrawable(
            IconDrawable(
                requireContext(),
                PBIcons.camera
            ).colorRes(requireContext(), R.color.white)
                .sizeDp(requireContext(), 18))

        // The avatar is the entry point for photo upload.
        requireView().findViewById<RoundedImageView>(R.id.header_profile_image).setOnClickListener() {
            showUploadDialog()
        }

        // Tab listeners are attached here, so each header redraw, including the one after a photo
        // upload, replaces them with equivalent ones.
        addClickListnersToRadioGroup()
    }

    /**
     * Resource id of the tab whose adapter is currently shown. It stays 0 until updateUI sets it,
     * and 0 maps to the contacts adapter.
     */
    private var previousCheckedItemId: Int = 0


    // Shows the tab of the given adapter; pending changes of the previous tab
    // are first saved or discarded through a dialog.
    private fun switchTo(checkedId: Int,
                         adapter: EditListAdapter?,
                         previousSelectedAdapter:EditListAdapter?) {

        // Hides the keyboard before the list changes so a focused field from the old tab does not
        // keep it open.
        if (activity != null && activity!!.currentFocus != null) {
            val inputMethodManager = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(activity?.currentFocus?.windowToken, 0)
        }
        // With no pending edits the switch happens at once. previousSelectedAdapter!! throws if
        // that adapter was never created.
        if (previousSelectedAdapter!!.newValues.isEmpty()) {
            previousCheckedItemId = checkedId
            adapter!!.notifyDataSetChanged()
            requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
            requireView().findViewById<RadioGroup>(R.id.segmented_control).check(checkedId)
        } else {
                // Tapping a tab has already checked it, so the previous tab is checked again while
                // the dialog is open, keeping the selection in step with the list still shown.
                requireView().findViewById<RadioGroup>(R.id.segmented_control)
                    .check(previousCheckedItemId)

            val dialogBuilder = AlertDialog.Builder(requireContext())
            dialogBuilder.setTitle("Do you want to save your changes?")
            dialogBuilder.setPositiveButton("Save") { dialogInterface, _ ->
                dialogInterface.dismiss()

                // onSave works on the adapter still attached to the RecyclerView, which is the
                // previous tab's. The callback ignores success, so the tab switches whether or not
                // the save went through.
                onSave { success, _ ->
                    //TODO:- Handle failure.
                    previousSelectedAdapter.setNewValues()
                    previousCheckedItemId = checkedId
                    requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
                    adapter?.updateUser()
                    adapter?.notifyDataSetChanged()
                    requireView().findViewById<RadioGroup>(R.id.segmented_control)
                        .check(checkedId)
                }

            }
            // Runs the same switch steps as Save but sends nothing.
            dialogBuilder.setNegativeButton("Discard") { dialogInterface, _ ->
                dialogInterface.dismiss()
                previousSelectedAdapter.setNewValues()
                previousCheckedItemId = checkedId
                requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
                adapter?.updateUser()
                adapter?.notifyDataSetChanged()
                requireView().findViewById<RadioGroup>(R.id.segmented_control).check(checkedId)
            }

            // Buttons exist only after the dialog is shown, so their caps style is changed
            // afterwards. Cancelling the dialog runs neither handler, which leaves the previous
            // tab and its edits in place.
            val alert = dialogBuilder.show()
            alert.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false)
            alert.getButton(DialogInterface.BUTTON_NEGATIVE).isAllCaps = false
        }
    }

    /**
     * Every tab follows the same path: track the tap, refresh the adapter of the tab being left,
     * then switchTo the tapped tab. Tapping the tab already shown passes the same adapter as both
     * arguments.
     */
    fun addClickListnersToRadioGroup() {

        requireView().findViewById<RadioIconButton>(R.id.generalSectionTab).setOnClickListener {
            AnalyticsHelper.sendTrack(context,"Mobile Profile Editing General Section")
            val previousSelectedAdapter = getAdapterFromPreviousSelection()
            switchTo(R.id.generalSectionTab, generalSectionAdapter, previousSelectedAdapter)
        }
        requireView().findViewById<RadioIconButton>(R.id.contactSectionTab).setOnClickListener {
            AnalyticsHelper.sendTrack(context,"Mobile Profile Editing Contact Section")
            val previousSelectedAdapter = getAdapterFromPreviousSelection()
            switchTo(R.id.contactSectionTab, contactsSectionAdapter, previousSelectedAdapter)
        }

        requireView().findViewById<RadioIconButton>(R.id.reportingSectionTab).setOnClickListener {
            AnalyticsHelper.sendTrack(context,"Mobile Profile Editing Reporting Section")
            val previousSelectedAdapter = getAdapterFromPreviousSelection()
            switchTo(R.id.reportingSectionTab, reportsSectionAdapter, previousSelectedAdapter)
        }
        requireView().findViewById<RadioIconButton>(R.id.aboutSectionTab).setOnClickListener {
            AnalyticsHelper.sendTrack(context,"Mobile Profile Editing About Section")
            val previousSelectedAdapter = getAdapterFromPreviousSelection()
            switchTo(R.id.aboutSectionTab, aboutSectionAdapter, previousSelectedAdapter)
        }
    }

    /**
     * Any id outside the four tabs maps to the contacts adapter, matching the default tab in
     * updateUI. The adapter is refreshed before it is returned, so switchTo sees its current
     * newValues.
     */
    fun getAdapterFromPreviousSelection():EditListAdapter? {
        val adapter = when (previousCheckedItemId) {
            R.id.generalSectionTab -> generalSectionAdapter
            R.id.contactSectionTab -> contactsSectionAdapter
            R.id.aboutSectionTab -> aboutSectionAdapter
            R.id.reportingSectionTab -> reportsSectionAdapter
            else -> contactsSectionAdapter
        }

        adapter?.updateUser()
        adapter?.notifyDataSetChanged()
        return adapter
    }

    /**
     * Admin fields, "photo" and "reports_to_id" are never shown. The five names listed go to
     * General, email and phone types go to Contact, and everything else goes to About. The
     * Reporting tab is built from a single synthetic field instead of this list.
     */
    private fun sortFieldsList() {
        val fieldList = FieldDefinitionHelper().getAll()
        val topLevelPrimaryFieldNames = arrayOf("first_name", "last_name", "job_title", "start_date", "nickname")
        val primaryFields = ArrayList<FieldDefinition>()

        val secondaryTabField = ArrayList<FieldDefinition>()
        val aboutTabFields = ArrayList<FieldDefinition>()

        for (field in fieldList) {
            if (field.isAdmin || field.field_name == "photo" || field.field_name == "reports_to_id")
                continue

            if (topLevelPrimaryFieldNames.contains(field.field_name)) {
                primaryFields.add(field)
            } else if (field.field_type == "email" || field.field_type == "phone") {
                secondaryTabField.add(field)
            } else {
                aboutTabFields.add(field)
            }
        }

        // The field lists are rebuilt on every call, but they only take effect the first time,
        // while the adapters are still null.
        createGeneralAdapater(primaryFields)
        createContactsRecylerView(secondaryTabField)
        createAboutAdapter(aboutTabFields)
        createReportsToRecylerView()
    }

    /**
     * On later calls headerFields is ignored: the existing adapter is only refreshed. The About
     * and Contact creators below follow the same pattern.
     */
    private fun createGeneralAdapater(headerFields: ArrayList<FieldDefinition>) {
        if(null == generalSectionAdapter) {
            val mAdapter = EditListAdapter(this)
            mAdapter.setData(headerFields)

            generalSectionAdapter = mAdapter
        } else {
            generalSectionAdapter!!.updateUser()
            generalSectionAdapter!!.notifyDataSetChanged()
        }
    }


    private fun createAboutAdapter(aboutTabFields: ArrayList<FieldDefinition>) {
        if(null == aboutSectionAdapter) {
            val mAdapter = EditListAdapter(this)
            mAdapter.setData(aboutTabFields)
            aboutSectionAdapter = mAdapter
        }else{
            aboutSectionAdapter!!.updateUser()
            aboutSectionAdapter!!.notifyDataSetChanged()
        }
    }

    private fun createContactsRecylerView(contactTabField: ArrayList<FieldDefinition>) {
        if(null == contactsSectionAdapter) {
            val mAdapter = EditListAdapter(this)
            mAdapter.setData(contactTabField)
            contactsSectionAdapter = mAdapter
        }else{
            contactsSectionAdapter!!.updateUser()
            contactsSectionAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * The tab is a single synthetic "teams" field that the owner can edit and that starts with the
     * user's current groups, or an empty list when the user has no group links. onSave turns the
     * "teams" key back into group ids.
     */
    private fun createReportsToRecylerView() {
        if(null == reportsSectionAdapter) {
            val mAdapter = EditListAdapter(this)

            val groups =
                if (mUser!!.links != null && mUser!!.links!!.groups != null)
                    GroupHelper().getUserGroups(mUser!!.links!!.groups)
                    else
                        ArrayList<Group>()


            val reportsField = FieldDefinition()
            reportsField.groups = groups
            reportsField.isEditable_by_owner = true
            reportsField.field_type = "teams"
            val list = ArrayList<FieldDefinition>()
            list.add(reportsField)
            mAdapter.setData(list)
            reportsSectionAdapter = mAdapter
        }else{
            reportsSectionAdapter!!.updateUser()
            reportsSectionAdapter!!.notifyDataSetChanged()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // 101 is the code used by showUploadDialog, and 1000 is handled the same way. Only the
        // first result is checked. A grant reopens showUploadDialog, which now finds the
        // permission and shows the source chooser.
        when(requestCode) {
            101 ->
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showUploadDialog()
                } else {
                    Toast.makeText(context, "External Storage Denied", Toast.LENGTH_LONG).show()
                }

            1000 ->
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showUploadDialog()
                } else {
                    Toast.makeText(context, "External Storage Denied", Toast.LENGTH_LONG).show()
                }
            else ->
                super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
        }

        /**
         * Option 0 of upload_options opens the camera; option 1, or any other index, opens the
         * gallery.
         */
        private fun showAlertDialog(){
            val builder = AlertDialog.Builder(requireContext())
            builder.setTitle(R.string.dialog_title_upload_image)
                    .setItems(R.array.upload_options,{ dialogInterface,which->
                        dialogInterface.dismiss()
                       when(which){
                           0->getCameraPic()
                           1->getPicFromGallary()
                           else->getPicFromGallary()
                       }
                    })

            builder.create()
            builder.show()
        }

        /**
         * From API 23 the storage permission is checked at runtime, and a missing context counts
         * as not granted. Older versions grant it at install, so the chooser opens directly.
         */
        private fun showUploadDialog() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val check: Int? = context?.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                if (check == null || check != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 101)
                } else {
                    showAlertDialog()
                }
            } else {
                showAlertDialog()
            }
        }

        /**
         * The picker returns a content Uri in the result intent; imageFile stays null, which tells
         * onActivityResult the photo came from the gallery.
         */
        private fun getPicFromGallary() {
            val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            startActivityForResult(intent, GALLERY_ACTIVITY_REQUEST)
        }

        /**
         * Creates an empty JPEG under Pictures/Beldara, named by the capture time, and hands the
         * camera a FileProvider Uri with write permission so it can fill the file. imageFile is
         * kept so onActivityResult can read the photo back.
         */
        private fun getCameraPic() {
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            val folderPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString() + "/Beldara/"

            File(folderPath).mkdirs()
            val timestamp = DateFormat.format("yyyy-MM-dd_hhmmss", Date()).toString()
            val imageFileName = folderPath + timestamp + ".jpg"
            imageFile = File(imageFileName)

            try {
                // A failed create is only logged; the Uri is still built and passed to the camera.
                imageFile?.createNewFile()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            val id = requireContext().applicationContext?.packageName
            // FileProvider.getUriForFile throws IllegalArgumentException unless this authority and
            // the file's folder are declared for a provider in the manifest.
            val containerUri = "$id.providers.GenericFileProvider"
            val photoUri = FileProvider.getUriForFile(requireContext(), containerUri, imageFile!!)
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
            startActivityForResult(intent, CAMERA_ACTIVITY_REQUEST)
        }

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            super.onActivityResult(requestCode, resultCode, data)
            // A non-null imageFile marks a camera result; the file is decoded at 512 by 512
            // through BitmapUtils. A gallery result is read from data.data instead.
            if (requestCode == CAMERA_ACTIVITY_REQUEST || requestCode == GALLERY_ACTIVITY_REQUEST) {
                if (resultCode == Activity.RESULT_OK) {
                    if (imageFile != null) {
                        val selectedImageUri = BitmapUtils.decodeFile(requireContext(), Uri.fromFile(imageFile!!), 512, 512)
                        imageFile = null
                        uploadImageToServer(selectedImageUri)
                    } else if (data == null) {
                        imageFile = null
                    } else {
                        val selectedImageUri = data.data
                        var filePath: String? = null
                        try {
                            filePath = getRealPathFromURI(selectedImageUri!!)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        if (filePath == null) {
                            // Picasso's get() blocks and is refused on the main thread, so the
                            // load runs in a background coroutine and only the upload goes back to
                            // the main thread.
                            GlobalScope.launch {
                                try {
                                    val bitmap = Picasso.get().load(selectedImageUri).get()
                                    if (bitmap != null)
                                        withContext(Dispatchers.Main) { uploadImageToServer(bitmap) }
                                } catch (e: IOException) {
                                    e.printStackTrace()
                                }
                            }
                        } else {
                            // The picker grants the Uri, not the file behind it: read the picture through it.
                            uploadImageToServer(
                                    BitmapUtils.decodeFile(
                                            requireContext().contentResolver.openInputStream(selectedImageUri!!).use { BitmapFactory.decodeStream(it) },
                                            512,
                                            512
                                    )
                            )
                        }
                    }
                } else {
                    // Clearing imageFile on a cancelled result keeps an old camera file from being
                    // taken as the source of a later gallery pick.
                    imageFile = null
                }
            }

        }

        /**
         * Without a cursor, the Uri's own path is returned. Otherwise the DATA column of the first
         * row is read, and use closes the cursor afterwards.
         */
        private fun getRealPathFromURI(contentURI: Uri): String? {
            val cursor = requireContext().contentResolver.query(contentURI, null, null, null, null)
            return if (cursor == null)
                contentURI.path
            else {
                cursor.use {
                    cursor.moveToFirst()
                    val idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)
                    val str = cursor.getString(idx)
                    str
                }
            }
        }


        /**
         * A null bitmap, for example from a failed decode, is ignored. Otherwise it is compressed
         * to JPEG at quality 80 and Base64-encoded with DEFAULT flags, which wrap the text in
         * lines, then sent in a patch request with the current user id.
         */
        private fun uploadImageToServer(decodeFile: Bitmap?) {
            if (decodeFile == null) return

            val baos = ByteArrayOutputStream()
            decodeFile.compress(Bitmap.CompressFormat.JPEG, 80, baos)

            val encodedImage = Base64.encodeToString(
                    baos.toByteArray(),
                    Base64.DEFAULT
            )

            val currentUserID: Long = PrefsUtils.getCurrentUserID()

            val updatePhotoRequest = PatchUserRequest(currentUserID, encodedImage, null)

            val progressDialog = BeldaraProgressView(requireContext())
            // Blocks the screen until the request finishes; both handlers dismiss it.
            progressDialog.dark("Uploading...")

            BeldaraApplication.get().api.patchUser(updatePhotoRequest,
                    Response.Listener { response ->
                        progressDialog.dismiss()
                        // The server's user replaces mUser, so the header shows the new avatar.
                        mUser = response
                        updateHeader()
                    },
                    Response.ErrorListener { error ->
                        progressDialog.dismiss()
                        Toast.makeText(context, resources.getText(R.string.error_network), Toast.LENGTH_LONG).show()
                    })
        }

        private val CAMERA_ACTIVITY_REQUEST = 1002
        private val GALLERY_ACTIVITY_REQUEST = 1003
        /**
         * Set only by getCameraPic and cleared on every camera or gallery result path except a
         * gallery pick made while it is still null.
         */
        private var imageFile: File? = null
    }
