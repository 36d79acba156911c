/*
 * Shows a bottom sheet with one user's header (name, job title, rounded avatar) above a list of
 * that user's contact fields, and sends taps on the header to the profile screen. The user id
 * travels in the "user_id" argument written by newInstance. onCreateView loads the user from it
 * into the lateinit user, and onResume then fills the header and the list from that user. Both
 * update methods find views through requireView, so they must run only after onCreateView has
 * returned its view.
 */
package com.beldara.ui.modules.contactModal

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.joanzapata.iconify.widget.IconButton
import com.beldara.R
import com.beldara.sdk.api.helpers.FieldDefinitionHelper
import com.beldara.sdk.api.helpers.UserHelper
import com.beldara.sdk.api.models.BaseUser
import com.beldara.sdk.api.models.FieldDefinition
import com.beldara.sdk.api.models.User
import com.beldara.transformations.RoundedTransformation
import com.beldara.ui.modules.profile.adapters.ContactsSectionAdapter
import com.beldara.utils.extensions.singleClick
import com.squareup.picasso.Picasso

class BeldaraContactFragment : BottomSheetDialogFragment() {
    lateinit var user: User
    /**
     * Being a member, this is called on an existing instance but builds and returns a separate
     * fragment, storing the id under the same "user_id" key that onCreateView reads.
     */
    fun newInstance(userID: Long): BeldaraContactFragment {
        val fragment = BeldaraContactFragment()
        val args = Bundle()
        args.putLong("user_id", userID)
        fragment.arguments = args
        return fragment
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = layoutInflater.inflate(R.layout.fragment_contact_modal,container,false)
        // The fragment needs arguments holding "user_id": without them user is never set and the
        // first read in onResume throws, and the !! throws if UserHelper finds no user.
        arguments?.let { b ->
            val userId = b.getLong("user_id")
            user = UserHelper().get(userId)!!
        }
        return view
    }

    /**
     * The header reuses the user loaded in onCreateView, while the contact fields are fetched
     * again on every resume.
     */
    override fun onResume() {
        super.onResume()
        updateUserHeaderView()
        updateRecyclerView()
    }

    private fun updateRecyclerView() {
        val fields = mutableListOf<FieldDefinition>()
        fields.addAll(FieldDefinitionHelper().getAllContactFields(user.stringID))
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
        // The cast succeeds because mutableListOf builds a java.util.ArrayList on the JVM.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = ContactsSectionAdapter(user, fields as ArrayList<Any>)
    }

    private fun updateUserHeaderView() {
        // Only the centre avatar is used here; the side avatars and the action button are hidden
        // first.
        requireView().findViewById<ImageView>(R.id.ivLeftUserProfile).apply {
            visibility = View.GONE
        }
        requireView().findViewById<ImageView>(R.id.ivRightUserProfile).apply {
            visibility = View.GONE
        }
        requireView().findViewById<ImageView>(R.id.ivUserProfile).apply {
            visibility = View.VISIBLE
        }
        requireView().findViewById<IconButton>(R.id.bvDelete).apply {
            visibility = View.GONE
        }
        requireView().findViewById<AppCompatTextView>(R.id.tvUserName).apply {
            setTextColor(this.context.getColor(R.color.beldaraGrayDarkest))

            text = "${user.first_name} ${user.last_name}"
        }
        // A null job title hides the line instead of leaving an empty gap.
        user.job_title?.let {
            requireView().findViewById<AppCompatTextView>(R.id.tvJobTitle).apply {
                visibility = View.VISIBLE
                text = user.job_title
            }
        } ?: run {
            requireView().findViewById<AppCompatTextView>(R.id.tvJobTitle).apply {
                visibility = View.GONE
            }
        }
        bindAvatar(user, requireView().findViewById(R.id.ivUserProfile))

        requireView().findViewById<View>(R.id.user_view).singleClick {
            openProfileFragment()
        }

        // The header's action button becomes a chevron that also opens the profile
        requireView().findViewById<View>(R.id.user_view).findViewById<IconButton>(R.id.bvDelete).singleClick {
            openProfileFragment()
        }
        // This runs after the earlier GONE, so the button ends up visible and shows the Iconify
        // chevron token as its icon.
        requireView().findViewById<View>(R.id.user_view).findViewById<IconButton>(R.id.bvDelete).text = "{chevron-right}"
        requireView().findViewById<View>(R.id.user_view).findViewById<IconButton>(R.id.bvDelete).visibility = View.VISIBLE
    }

    /**
     * The sheet is dismissed first, then the profile destination gets user.id under "user_id"; the
     * activity's primaryNavigationFragment must be non-null or the !! throws.
     */
    fun openProfileFragment() {
        dismiss()
        val data = Bundle()
        data.putLong("user_id", user.id)
        NavHostFragment.findNavController(requireActivity().supportFragmentManager.primaryNavigationFragment!!)
            .navigate(R.id.action_to_beldaraProfileFragment, data)
    }

    /**
     * The avatar starts as the unassigned image, which stays when there is no "medium" URL and
     * baseUser is not a User, such as when it is null.
     */
    private fun bindAvatar(baseUser: BaseUser?, avatarImg: ImageView?) {
        if (avatarImg == null) return
        avatarImg.setImageResource(R.drawable.unassigned_node_avatar)
        val avatarUrl: String? =
            if (baseUser != null && baseUser.avatar_urls != null) baseUser.avatar_urls!!["medium"] else null
        val metrics = this.context?.resources?.displayMetrics
        fun dpToPx(dp: Float): Float {
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics)
        }

        // Corners use 5dp converted with the screen density, so at density 2.0 the radius is 10
        // px.
        val trans = RoundedTransformation(dpToPx(5F).toInt(), 0)
        avatarImg.setPadding(0, 0, 0, 0)

        // A User with no URL gets the default avatar; any URL is loaded with the default avatar as
        // its placeholder while it downloads.
        if (avatarUrl == null && baseUser is User) {
            Picasso.get().load(R.drawable.avatar_default).fit().centerCrop().transform(trans).into(avatarImg)
        } else if (avatarUrl != null) {
            Picasso.get().load(avatarUrl)
                .fit()
                .centerCrop()
                .transform(trans)
                .placeholder(R.drawable.avatar_default)
                .into(avatarImg)
        }
    }

}
