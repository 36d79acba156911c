/*
 * A RecyclerView view holder that renders one row for a local user, a search-index hit, a
 * search-history entry or an org-chart graph node, and wires the row's taps to navigation. The
 * bind methods fill the name, job title and avatar views and then install click and long-click
 * listeners. Taps report a label or user id to the optional handlers and open the profile screen
 * through the Navigation controller, sometimes writing a Realm SearchHistory row first. Long
 * presses open the contact dialog when the user has contact fields, otherwise the profile. All
 * avatar drawing goes through bindAvatar, which chooses a badge drawable and a corner-rounding
 * Picasso Transformation from two flags.
 */
package com.beldara.ui.sharedVH

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.Response
import com.joanzapata.iconify.widget.IconButton
import com.beldara.BeldaraApplication
import com.beldara.R
import com.beldara.sdk.Utils.PrefsUtils
import com.beldara.sdk.api.helpers.FieldDefinitionHelper
import com.beldara.sdk.api.helpers.PlaceholderHelper
import com.beldara.sdk.api.helpers.SharedRoleHelper
import com.beldara.sdk.api.helpers.UserHelper
import com.beldara.sdk.api.models.BaseUser
import com.beldara.sdk.api.models.User
import com.beldara.sdk.api.models.org.Graph
import com.beldara.sdk.api.models.org.Placeholder
import com.beldara.sdk.api.models.org.SharedRole
import com.beldara.sdk.api.models.search.SearchHitUsers
import com.beldara.transformations.LeftRoundedTransformation
import com.beldara.transformations.RightRoundedTransformation
import com.beldara.transformations.RoundedTransformation
import com.beldara.ui.modules.contactModal.BeldaraContactFragment
import com.beldara.ui.modules.search.model.SearchHistory
import com.beldara.ui.modules.search.model.SearchType
import com.beldara.utils.UIUtils
import com.beldara.utils.extensions.singleClick
import com.beldara.utils.extensions.singleLongClick
import com.beldara.utils.find
import com.squareup.picasso.Picasso
import com.squareup.picasso.Transformation

import io.realm.Realm
import io.realm.kotlin.deleteFromRealm

/**
 * Both handlers are optional and receive the row's context plus a string that is either a source
 * label such as "Local Results" or a user id, depending on which bind method ran.
 */
class UserItemVH(itemView: View, val clickHandler: ((Context, String) -> Unit)? = null,
                 val longClickHandler: ((Context, String) -> Unit)? = null) : RecyclerView.ViewHolder(itemView) {

    private val tvUserName = find<AppCompatTextView>(itemView, R.id.tvUserName)
    private val tvJobTitle = find<AppCompatTextView>(itemView, R.id.tvJobTitle)
    private val ivUserProfile = find<ImageView>(itemView, R.id.ivUserProfile)

    private val ivLeftUserProfile = find<ImageView>(itemView, R.id.ivLeftUserProfile)
    private val ivRightUserProfile = find<ImageView>(itemView, R.id.ivRightUserProfile)

    private val bvDelete = find<IconButton>(itemView, R.id.b_delete)

    /**
     * Shown only on the first row, and only while PrefsUtils.getShowUserToolTip returns true.
     */
    private val toolTipView = find<View>(itemView, R.id.toolTipView)

    /**
     * Hides the tip for this row and calls PrefsUtils.setShowUserToolTip, which writes the
     * preference that bindUser reads through getShowUserToolTip before showing the tip on row 0.
     */
    fun hideToolTip() {
      with(toolTipView) {
        visibility = View.GONE
        PrefsUtils.setShowUserToolTip()
      }
    }

    /**
     * Binds as a non-search result and then installs its own listeners after bindUser's, so the
     * "Search History" label is reported; openProfileFragment gets false, so opening a history
     * entry writes no new history row.
     */
    fun bindSearchHistoryUser(user: User, position: Int = RecyclerView.NO_POSITION) {
      bindUser(user, false, position, false)

      itemView.singleClick {
        clickHandler?.invoke(itemView.context, "Search History")
      openProfileFragment(user, false)
    }

    itemView.singleLongClick {
        clickHandler?.invoke(itemView.context, "Search History")
        openContactModalOrProfileFragment(user)
      }
    }

    @SuppressLint("SetTextI18n")
    fun bindUser(user: User, isSearchResult: Boolean, position: Int = RecyclerView.NO_POSITION, bindUserClick: Boolean = false) {
      // The default position is RecyclerView.NO_POSITION (-1), so only callers that pass 0 can
      // show the tip; every other position hides it, which also clears a tip left on a recycled
      // holder.
      if(position == 0) {
        if (PrefsUtils.getShowUserToolTip()) {
          toolTipView.visibility = View.VISIBLE
          val closeIcon =  toolTipView.findViewById<IconButton>(R.id.tooltip_times)
          // Both the close icon and the tip body dismiss it through hideToolTip.
          closeIcon.singleClick {
            hideToolTip()
          }

          toolTipView.singleClick {
            hideToolTip()
          }
        } else {
          toolTipView.visibility = View.GONE
        }

      } else {
        toolTipView.visibility = View.GONE
      }

      this.isSearchResult = isSearchResult

      // bindSharedRole shows the left and right avatars and hides the single one, so a recycled
      // holder must switch them back here.
      ivRightUserProfile.visibility = View.GONE
      ivLeftUserProfile.visibility = View.GONE
      ivUserProfile.visibility = View.VISIBLE

      bvDelete.visibility = View.GONE

      // bindPlaceholder and bindSharedRole can leave the name in the light gray colour, so the
      // dark colour is set again on every user bind.
      tvUserName.setTextColor(itemView.context.getColor(R.color.beldaraGrayDarkest))
      tvUserName.text = user.first_name + " " + user.last_name
      if (user.job_title != null) {
        tvJobTitle.visibility = View.VISIBLE
        tvJobTitle.text = user.job_title
      } else {
        tvJobTitle.visibility = View.GONE
      }

      bindAvatar(user, ivUserProfile)

      // With bindUserClick the user id goes to clickHandler and nothing is opened; otherwise a
      // label is sent ("Local Results" for search results, "" for others) and the profile opens,
      // saving history only for search results.
      itemView.singleClick {
        if (bindUserClick) {
          clickHandler?.invoke(itemView.context, user.id.toString())
        } else {
          if (this@UserItemVH.isSearchResult) {
            clickHandler?.invoke(itemView.context, "Local Results")
          } else {
            clickHandler?.invoke(itemView.context, "")
          }

          openProfileFragment(user, isSearchResult)
        }
      }

      // With bindUserClick the id goes to longClickHandler instead; otherwise the same label goes
      // to clickHandler before the contact dialog or profile opens.
      itemView.singleLongClick {

        if (bindUserClick) {
          longClickHandler?.invoke(itemView.context, user.id.toString())
        } else {
          if (isSearchResult) {
            clickHandler?.invoke(itemView.context, "Local Results")
          } else {
            clickHandler?.invoke(itemView.context, "")
          }

          openContactModalOrProfileFragment(user)
        }

      }
    }

    private var isSearchResult = false

    /**
     * Binds as a search result, so taps record history, then overwrites the plain name that
     * bindUser set with a version highlighting matches of query; this order is required or the
     * highlight would be replaced.
     */
    fun bindUserItem(user: User, query: String) {
      bindUser(user, true)
      tvUserName.text = UIUtils.highlightWords(user.first_name + " " + user.last_name, query)
    }

    /**
     * Fills the row from the search hit's _source fields rather than a User, so no User is needed
     * until the row is tapped.
     */
    @SuppressLint("RestrictedApi")
    fun bindElasticHit(elasticHit: SearchHitUsers, query: String) {
      bvDelete.visibility = View.GONE
      val userName = elasticHit._source.name
      tvUserName.text =  UIUtils.highlightWords(userName, query)
      if (elasticHit._source.job_title != null) {
        val jobTitle = elasticHit._source.job_title
        tvJobTitle.visibility = View.VISIBLE
        tvJobTitle.text = UIUtils.highlightWords(jobTitle, query)
      } else {
        tvJobTitle.visibility = View.GONE
      }

      // 5 dp converted to pixels for the corner radius; at a density of 3.0 this gives 15 px, with
      // toInt truncating any fraction.
      val sizeInPixels = TypedValue.applyDimension(
          TypedValue.COMPLEX_UNIT_DIP,
          5f,
          ivUserProfile.context.resources.displayMetrics
      ).toInt()

      val transformation = RoundedTransformation(sizeInPixels, 0)

      if(elasticHit._source.avatar_url != null) {
        val url = elasticHit._source.avatar_url
        Picasso.get().load(url)
          .fit()
          .centerCrop()
          .transform(transformation)
          .placeholder(R.drawable.avatar_default)
          .into(ivUserProfile)
      } else {
        Picasso.get().load(R.drawable.avatar_default)
          .fit()
          .centerCrop()
          .transform(transformation)
          .into(ivUserProfile)
      }

      // Resolves the hit's _id to a User from the local UserHelper first; if found, the profile
      // opens with history saving and return@singleClick skips the network request. Otherwise
      // api.getUser fetches the user and the profile opens when the response arrives; a failed
      // request opens nothing.
      itemView.singleClick {

       UserHelper().get(elasticHit._id)?.let { user ->
         clickHandler?.invoke(itemView.context, "Elastic Results")
         openProfileFragment(user, true)
         return@singleClick
       }

        val userId = elasticHit._id
        BeldaraApplication.get().api.getUser(userId.toString(),
          Response.Listener { user ->
            clickHandler?.invoke(itemView.context, "Elastic Results")
            openProfileFragment(user, true)
          },
          Response.ErrorListener {

          }
        )
      }
      // Same lookup order as the tap: local user first, then the network; either path also calls
      // PrefsUtils.setShowUserToolTip before opening the contact dialog or profile.
      itemView.singleLongClick {
        UserHelper().get(elasticHit._id)?.let {
          PrefsUtils.setShowUserToolTip()
          openContactModalOrProfileFragment(it)
          longClickHandler?.invoke(itemView.context, "Elastic Results")
          return@singleLongClick
        }

        val userId = elasticHit._id
        BeldaraApplication.get().api.getUser(userId.toString(),
          Response.Listener {
            PrefsUtils.setShowUserToolTip()
            longClickHandler?.invoke(itemView.context, "Elastic Results")
            openContactModalOrProfileFragment(it)
          },
          Response.ErrorListener {
          }
        )
      }
    }

    /**
     * Reuses the history binding and adds the delete button, whose tap removes the stored history
     * entry for this user.
     */
    fun bindSearchHistoryItem(user: User) {
      bindSearchHistoryUser(user)
      bvDelete.visibility = View.VISIBLE
      bvDelete.singleClick {
        clickHandler?.invoke(itemView.context, "History Results")
        // Deletes the first history entry whose value equals this user's id string.
        Realm.getDefaultInstance().use { it.executeTransaction { realm ->
            val recentSearch = realm.where(SearchHistory::class.java)
              .equalTo("value", user.id.toString())
              .findFirst()

            // use closes the Realm instance once the transaction ends; if no entry matches,
            // nothing is deleted.
            recentSearch?.deleteFromRealm()
      } }
      }
    }

  /**
   * When shouldSaveToHistory is true, a SearchHistory row is written with the user id as text, the
   * current time in milliseconds and the USER type before navigation; the profile screen then
   * receives the id as the long argument "user_id".
   */
  private fun openProfileFragment(user: User, shouldSaveToHistory: Boolean) {
    if (shouldSaveToHistory) {
      // use closes this Realm instance after the transaction, even when the transaction throws.
      val realm = Realm.getDefaultInstance()
      realm.use { realm.executeTransaction {
      val searchHistory = SearchHistory()
      searchHistory.value = user.id.toString()
      searchHistory.createdAt = System.currentTimeMillis()
      searchHistory.type = SearchType.USER.value

      realm.insertOrUpdate(searchHistory)
      } }
    }

    val bundle = Bundle()
    bundle.putLong("user_id", user.id)
    Navigation.findNavController(itemView)
            .navigate(R.id.action_to_beldaraProfileFragment, bundle)
      }

  /**
   * Opens the contact dialog only when FieldDefinitionHelper finds at least one contact field for
   * the user; with none, it falls back to the profile without saving history.
   */
  private fun openContactModalOrProfileFragment(user: User) {
    val contactFields = FieldDefinitionHelper().getAllContactFields(user.stringID)

    if (contactFields.size > 0) {
      // This cast requires the row's context to be an AppCompatActivity; any other context type
      // throws ClassCastException here.
      val fragmentManager = (itemView.context as AppCompatActivity).supportFragmentManager
      val transaction = fragmentManager.beginTransaction()
      // Removing an existing "contact_modal" fragment in the same transaction keeps only one
      // contact dialog on screen, and addToBackStack lets Back dismiss it.
      val prev: Fragment? = fragmentManager.findFragmentByTag("contact_modal")
      if (prev != null) {
        transaction.remove(prev)
      }
      transaction.addToBackStack(null)

      val dialogFragment = BeldaraContactFragment().newInstance(user.id)
      dialogFragment.show(transaction, "contact_modal")
        } else {
      openProfileFragment(user, false)
      }
    }

    /**
     * Dispatches on the lowercased graph type and looks up the node by data_id in local storage;
     * if the type is unknown or the lookup returns null, nothing is rebound and the holder keeps
     * whatever it showed before.
     */
    fun bindGraph(graph: Graph) {
        when (graph.type.toLowerCase()) {
          "user" -> {
            UserHelper().get(graph.data_id.toLong())?.apply {
                bindUser(this, false)
        }
      }
      "graph::placeholder" -> {
        PlaceholderHelper().get(graph.data_id)?.apply {
                bindPlaceholder(this)
        }
      }
      "graph::sharedrole" -> {
        SharedRoleHelper().get(graph.data_id)?.apply {
                bindSharedRole(this)
            }
        }
      }
    }

    /**
     * Clears both listeners so a placeholder row does not react to taps, and shows a single badge
     * avatar.
     */
    private fun bindPlaceholder(placeholder: Placeholder) {
        ivRightUserProfile.visibility = View.GONE
        ivLeftUserProfile.visibility = View.GONE
        ivUserProfile.visibility = View.VISIBLE
        itemView.setOnClickListener(null)
        itemView.setOnLongClickListener(null)
        tvJobTitle.visibility = View.GONE
        val jobTitle = placeholder.job_title

        if (jobTitle != null) {
          tvUserName.setTextColor(itemView.context.getColor(R.color.beldaraGrayDarkest))
      tvUserName.text = jobTitle
    } else {
          tvUserName.setTextColor(itemView.context.getColor(R.color.beldaraGrayLight))
      // With no job title, "Job Title" is shown in light gray as a hint.
      tvUserName.text = "Job Title"
        }

        // With a null user, bindAvatar shows only the full badge drawable: avatarUrl is null and
        // the user is not a User, so neither Picasso load runs.
        bindAvatar(null, ivUserProfile)
    }

    /**
     * Draws two half avatars side by side for a role shared by several people.
     */
    private fun bindSharedRole(sharedRole: SharedRole) {
        itemView.setOnClickListener(null)
        itemView.setOnLongClickListener(null)
        ivRightUserProfile.visibility = View.VISIBLE
        ivLeftUserProfile.visibility = View.VISIBLE
        ivUserProfile.visibility = View.GONE

        var user: BaseUser? = null
        var user2: BaseUser? = null
        // The first id that resolves fills user, and the next id that resolves after that fills
        // user2; once both are set, the remaining ids cause no lookups. For graphables [7, 9, 12]
        // with all three found, user is 7, user2 is 9 and 12 is skipped.
        for (userID in sharedRole.graphables) {
          if (user == null) {
            user = UserHelper().get("$userID")
          } else if (user2 == null) {
            user2 = UserHelper().get("$userID")
      }
    }

        if (sharedRole.job_title != null) {
      tvUserName.text = sharedRole.job_title
          tvUserName.setTextColor(itemView.context.getColor(R.color.beldaraGrayDarkest))
    } else {
          tvUserName.setTextColor(itemView.context.getColor(R.color.beldaraGrayLight))
      tvUserName.text = "Job Title"
        }

        // Two found users give "A & B", one gives that name, and none gives an empty line.
        val name = when {
          user != null && user2 != null -> user.name + " & " + user2.name
          user == null && user2 != null -> user2.name
          user != null && user2 == null -> user.name
          else -> ""
        }
      tvJobTitle.visibility = View.VISIBLE
      tvJobTitle.text = name

        // The left image rounds only its left corners and the right only its right, so the pair
        // reads as one rounded shape.
        bindLeftAvatar(user, false, true)
        bindRightAvatar(user2, true, false)
    }

    private fun bindLeftAvatar(user: BaseUser?,
                               roundLeftCorners: Boolean = true,
                               roundRightCorners: Boolean = true) {
      bindAvatar(user, ivLeftUserProfile, roundLeftCorners, roundRightCorners)
    }

    private fun bindRightAvatar(user: BaseUser?,
                                roundLeftCorners: Boolean = true,
                                roundRightCorners: Boolean = true) {
      bindAvatar(user, ivRightUserProfile, roundLeftCorners, roundRightCorners)
    }

    /**
     * The flags pick both the drawable and the transformation: both true rounds all corners, left
     * only rounds the left, and any other case, including both false, uses the right-side
     * variants.
     */
    private fun bindAvatar(user: BaseUser?,
                           imageView: ImageView?,
                           roundLeftCorners: Boolean = true,
                           roundRightCorners: Boolean = true) {
      // Returns early without touching anything when no image view is passed.
      if (imageView == null) {
        // Exit early
        return
      }

      val drawable = when {
        roundLeftCorners && roundRightCorners -> R.drawable.unassigned_node_avatar
        roundLeftCorners -> R.drawable.unassigned_node_avatar_left
        else -> R.drawable.unassigned_node_avatar_right
      }

      // Set the placeholder to the badge drawable
      imageView.setImageResource(drawable)

      // Only the "medium" entry of avatar_urls is used; a null user or a missing map gives a null
      // URL.
      val avatarUrl = user?.avatar_urls?.get("medium")
      val sizeInPixels = TypedValue.applyDimension(
              TypedValue.COMPLEX_UNIT_DIP,
              5f,
              itemView.context.resources.displayMetrics
      )

      // Select the Transformation based on the position of the badge
      val transformation: Transformation = when {
        roundLeftCorners && roundRightCorners -> RoundedTransformation(sizeInPixels.toInt(), 0)
        roundLeftCorners -> LeftRoundedTransformation(sizeInPixels.toInt(), 0)
        else -> RightRoundedTransformation(sizeInPixels.toInt(), 0)
      }

      // Give the ImageView no padding
      imageView.setPadding(0, 0, 0, 0)

      // If a user has no avatar url show the default avatar
      if (avatarUrl == null && user is User) {
        // A User without a URL gets the default avatar; a non-User without a URL keeps the badge
        // drawable set above.
        Picasso.get().load(R.drawable.avatar_default)
                .fit()
                .centerCrop()
                .transform(transformation)
                .into(imageView)
      }

      // If url != nil attempt to load the users avatar
      if (avatarUrl != null) {
        // The default avatar shows while the URL loads; fit and centerCrop size the image to the
        // view before the rounding transformation is applied.
        Picasso.get().load(avatarUrl)
                .fit()
                .centerCrop()
                .transform(transformation)
                .placeholder(R.drawable.avatar_default)
                .into(imageView)
      }
  }
}
