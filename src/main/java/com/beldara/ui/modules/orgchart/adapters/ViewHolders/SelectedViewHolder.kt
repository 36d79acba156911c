/*
 * View holder for the selected node of the org chart. A public bind first runs the private bind
 * for a single-user item or a shared-role item, then sets either dotted-line styling or margins,
 * so these override the base layout. The private bind fills the front card, and when the node has
 * more than one sibling, bindSwipe lets the user drag that card sideways. During the drag the back
 * card previews the sibling in the drag direction and swipeHandler gets the offset. The Swipe
 * detector reports finished swipes with the sibling's id.
 */
package com.beldara.ui.modules.orgchart.adapters.ViewHolders

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import com.github.pwittchen.swipe.library.Swipe
import com.github.pwittchen.swipe.library.SwipeEvent
import com.github.pwittchen.swipe.library.SwipeListener
import com.pawegio.kandroid.runDelayed
import com.beldara.R
import com.beldara.sdk.api.helpers.GraphUserHelper
import com.beldara.sdk.api.helpers.SharedRoleHelper
import com.beldara.sdk.api.models.BaseUser
import com.beldara.sdk.api.models.org.Graph
import com.beldara.sdk.api.models.org.GraphUser
import com.beldara.sdk.api.models.org.SharedRole
import com.beldara.ui.modules.orgchart.OrgChartCardView
import com.beldara.ui.modules.orgchart.adapters.LongPressGestureListener
import com.beldara.utils.UIUtils
import kotlin.math.abs

/**
 * Extends OrgChartViewHolder with the selected-node border, a delayed bottom line and horizontal
 * swiping between siblings. Swipe progress and results go to swipeHandler, and
 * onSwipingChangedListener is told when a touch starts and ends.
 */
class SelectedViewHolder(itemView: View,
                         clickHandler: ((id: Long?) -> Unit)?,
                         longClickHandler: (user: BaseUser) -> Unit,
                         var swipeHandler: (SwipeEvent, Any) -> Unit,
                         var onSwipingChangedListener: OrgChartCardView.OnSwipingChangedListener
) : OrgChartViewHolder(itemView, clickHandler, longClickHandler) {

    /**
     * Shown only when bindSwipe finds more than one sibling, and hidden otherwise.
     */
    private val siblingIndicator = itemView.findViewById<View>(R.id.sibling_indicator)

    /**
     * Library swipe detector, with 50 as its swiping threshold and 200 as its swiped threshold.
     * Its listener is replaced on every bindSwipe that finds siblings.
     */
    private val swipe =  Swipe(50, 200)

    /**
     * Long presses on the front card are detected here because its motion listener takes the touch
     * events. A long press triggers itemView.performLongClick.
     */
    private val gestureListener = LongPressGestureListener { itemView.performLongClick() }
    private val gestureDetector = GestureDetector(itemView.context, gestureListener)


    /**
     * Dotted-line layout: both connector lines get the dotted drawable, and the card background
     * gets horizontal padding of 8dp converted to pixels.
     */
    private fun dottedLineUpdates() {
        val dp16 = UIUtils.convertDpToPx(itemView.context, 8f)

        this.lineTopView?.setBackgroundResource(R.drawable.org_chart_dotted_line_vertical)
        this.lineBottomView?.setBackgroundResource(R.drawable.org_chart_dotted_line_vertical)

        this.cardBackground?.setPadding(dp16,0,dp16,0)

        // Margins of 32 go only on the sides that face a neighbour. The first item gets (0, 0, 32,
        // 0), the last gets (32, 0, 0, 0), and an item that is both first and last gets none.
        if(this.isFirst && this.isLast) {
            this.frontCardHolder?.setMargins(0f,0f, 0f, 0f)
        } else if(this.isFirst) {
            this.frontCardHolder?.setMargins(0f, 0f, 32f, 0f)
        } else if(this.isLast) {
            this.frontCardHolder?.setMargins(32f, 0f, 0f, 0f)
        } else {
            this.frontCardHolder?.setMargins(32f, 0f, 32f, 0f)
        }

        this.lineTopView?.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        this.lineBottomView?.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
    }

    /**
     * Shared by both item types. Without a dotted line, margins depend on the department and the
     * assistant. For example, a node with no department and no assistant gets left 24 and right
     * 48. Top and bottom are passed as null.
     */
    fun bind(item : SelectedItem, dottedLine: Boolean) {
        this.bind(item)
        if (dottedLine)
            dottedLineUpdates()
        else {
            val left = if (item.graph?.leadsDepartment != null) 0f else 24f
            val right = if (!item.hasAssistant) 48f else 0f

            this.setMargins(left, null, right, null)
        }
    }

    fun bind(item : SelectedSharedItem, dottedLine: Boolean) {
        this.bind(item)
        if (dottedLine)
            dottedLineUpdates()
        else {
            val left = if (item.graph?.leadsDepartment != null) 0f else 24f
            val right = if (!item.hasAssistant) 48f else 0f

            this.setMargins(left, null, right, null)
        }
    }

    /**
     * Binds a single-user selected item: a top line unless the node is the root, the selected
     * border on both cards, the graph and user on the front card, then the swipe setup.
     */
    private fun bind(item : SelectedItem) {

        // When graph is null, the top line keeps whatever visibility it had before.
        item.graph?.let {
            if (it.isRoot) {
                this.lineTopView?.visibility = View.GONE
            } else {
                this.lineTopView?.visibility = View.VISIBLE
            }
        }

        itemView.visibility = View.VISIBLE

        frontCardHolder?.cardView?.setBackgroundResource(R.drawable.orgchart_selected_border)

        // The bottom line appears 250 ms after binding, not at once.
        runDelayed(250) {
            this.lineBottomView?.visibility = View.VISIBLE
        }

        frontCardHolder?.cardView?.visibility = View.VISIBLE

        frontCardHolder?.bindGraph(item.graph, true, true)
        frontCardHolder?.bindUser(item.baseUser)


        bindSwipe(item.graph)



        backCardHolder?.cardView?.setBackgroundResource(R.drawable.orgchart_selected_border)
        backCardHolder?.department?.visibility = View.GONE
    }
    /**
     * Same flow as the single-user bind, except the front card shows the shared role, with user1
     * on the left avatar and user2 on the right.
     */
    private fun bind(item : SelectedSharedItem) {

        item.graph?.let {
            if (it.isRoot) {
                this.lineTopView?.visibility = View.GONE
            } else {
                this.lineTopView?.visibility = View.VISIBLE
            }
        }

        itemView.visibility = View.VISIBLE

        frontCardHolder?.cardView?.setBackgroundResource(R.drawable.orgchart_selected_border)
        frontCardHolder?.cardView?.visibility = View.VISIBLE
        runDelayed(250) {
            this.lineBottomView?.visibility = View.VISIBLE
        }
        frontCardHolder?.bindGraph(item.graph, true, true)
        frontCardHolder?.bindShared(item.sharedRole, item.user1, item.user2)

        frontCardHolder?.bindLeftAvatar(item.user1, true, false)
        frontCardHolder?.bindRightAvatar(item.user2, false, true)

        bindSwipe(item.graph)

        backCardHolder?.cardView?.setBackgroundResource(R.drawable.orgchart_selected_border)
        backCardHolder?.department?.visibility = View.GONE
    }

    private fun bindSwipe(node: Graph?) {
        // Swiping is enabled only when there is more than one sibling, so the node has somewhere
        // to move.
        if (node?.siblings != null && node.siblings!!.size > 1) {
            siblingIndicator?.visibility = View.VISIBLE
            backCardHolder?.cardView?.visibility = View.VISIBLE

            frontCardHolder?.cardView?.onMotionListener = (object : OrgChartCardView.OnMotionListener {

                // Gesture state kept across events: the start position is null outside a touch.
                // The isLeft and isRight flags hold the current drag direction, so the back card
                // is rebound only when the direction changes, not on every move.
                var startX : Float? = null
                var startY : Float? = null
                var isRight = false
                var isLeft = false

                override fun onMotion(event: MotionEvent) {
                    gestureDetector.onTouchEvent(event)
                    when (event?.action) {
                        MotionEvent.ACTION_DOWN -> {
                            startX = event.rawX
                            startY = event.rawY

                            // A touch down tells the listener that swiping has started.
                            onSwipingChangedListener.onSwipingChanged(true)
                        }

                        MotionEvent.ACTION_UP -> {
                            startX = null
                            startY = null

                            onSwipingChangedListener.onSwipingChanged(false)

                            // On release, the card and bottom line spring back to 0 over 100 ms,
                            // and swipeHandler gets a zero offset.
                            frontCardHolder?.cardView?.animate()?.translationX(0f)?.setDuration(100)?.start()
                            lineBottomView?.animate()?.translationX(0f)?.setDuration(100)?.start()
                            swipeHandler(SwipeEvent.SWIPING_LEFT, 0f)
                        }

                        MotionEvent.ACTION_MOVE -> {
                            startX?.let { sX ->
                                startY?.let { sY ->

                                    val touchSlop = ViewConfiguration.get(itemView.context).scaledTouchSlop
                                    // Once the finger moves past the system touch slop on either
                                    // axis, skipNext is set on the long-press listener.
                                    if (abs(event.rawX - sX) > touchSlop || abs(event.rawY - sY) > touchSlop) {
                                        gestureListener.skipNext = true
                                    }

                                    val diffX = event.rawX - sX
                                    // A positive diffX (finger moving right) sets isLeft and
                                    // previews prevSibling on the back card. A negative diffX sets
                                    // isRight and previews nextSibling.
                                    if (diffX > 0 && !isLeft) {
                                        isLeft = true
                                        isRight = false

                                        if (node.prevSibling != null) {
                                            if (node.prevSibling?.data is SharedRole) {
                                                val sharedRole = SharedRoleHelper().get(node.prevSibling?.data_id!!)
                                                sharedRole?.let { shared ->
                                                    var user1 : GraphUser? = null
                                                    var user2 : GraphUser? = null
                                                    // Picks the first two graphables that resolve to
                                                    // users. If a lookup returns null, user1 stays null
                                                    // and the next id is tried for user1 again. After
                                                    // both are set, the rest of the ids are skipped
                                                    // without lookups.
                                                    for (graphableId in shared.graphables) {
                                                        if (user1 == null) {
                                                            user1 = GraphUserHelper().get(graphableId)
                                                        } else if (user2 == null) {
                                                            user2 = GraphUserHelper().get(graphableId)
                                                        }
                                                    }

                                                    backCardHolder?.bindGraph(node.prevSibling, true, true)
                                                    backCardHolder?.bindShared(shared, user1, user2)

                                                    backCardHolder?.bindLeftAvatar(user1, true, false)
                                                    backCardHolder?.bindRightAvatar(user2, false, true)
                                                }
                                            } else {
                                                // A sibling that is not a shared role is bound as a
                                                // plain user on the back card.
                                                backCardHolder?.bindGraph(node.prevSibling, false, false)
                                                backCardHolder?.bindUser(node.prevSibling?.data, false)
                                            }
                                        }
                                    } else if (diffX == 0f) {
                                        // Back at the start position, both flags clear, so the
                                        // next move in either direction rebinds the back card.
                                        isLeft = false
                                        isRight = false
                                    } else if (diffX < 0 && !isRight) {
                                        isRight = true
                                        isLeft = false
                                        if (node.nextSibling != null) {
                                            if (node.nextSibling?.data is SharedRole) {
                                                val sharedRole = SharedRoleHelper().get(node.nextSibling?.data_id!!)
                                                sharedRole?.let { shared ->
                                                    var user1 : GraphUser? = null
                                                    var user2 : GraphUser? = null
                                                    for (graphableId in shared.graphables) {
                                                        if (user1 == null) {
                                                            user1 = GraphUserHelper().get(graphableId)
                                                        } else if (user2 == null) {
                                                            user2 = GraphUserHelper().get(graphableId)
                                                        }
                                                    }

                                                    backCardHolder?.bindGraph(node.nextSibling, true, true)
                                                    backCardHolder?.bindShared(shared, user1, user2)

                                                    backCardHolder?.bindLeftAvatar(user1, true, false)
                                                    backCardHolder?.bindRightAvatar(user2, false, true)
                                                }
                                            } else {
                                                backCardHolder?.bindGraph(node.nextSibling, false, false)
                                                backCardHolder?.bindUser(node.nextSibling?.data, false)
                                            }
                                        }
                                    }

                                    // No sibling in the swipe direction: stop here without moving the card
                                    if (isRight && !node.hasNextSibling()) {
                                        // This return exits onMotion entirely, so the move event
                                        // is also never passed to swipe.dispatchTouchEvent at the
                                        // end.
                                        return
                                    } else if (isLeft && !node.hasPrevSibling()) {
                                        return
                                    }

                                    swipeHandler(SwipeEvent.SWIPING_LEFT, diffX)

                                    frontCardHolder?.cardView?.translationX = diffX
                                    lineBottomView?.translationX = diffX
                                }
                            }
                        }
                    }

                    // Every event that was not returned early goes to the library detector, which
                    // calls the SwipeListener below.
                    swipe.dispatchTouchEvent(event)
                }


            })

            this.swipe.setListener(object : SwipeListener {
                override fun onSwipingDown(event: MotionEvent?) { }
                override fun onSwipingUp(event: MotionEvent?) { }
                override fun onSwipingLeft(event: MotionEvent?) { }
                override fun onSwipingRight(event: MotionEvent?) { }

                override fun onSwipedDown(event: MotionEvent?) { }
                override fun onSwipedUp(event: MotionEvent?) { }

                // A finished left swipe reports the next sibling's id, and a finished right swipe
                // reports the previous sibling's id. When there is no sibling in that direction,
                // nothing is sent.
                override fun onSwipedLeft(event: MotionEvent?) {
                    val nextSibling = node.nextSibling
                    if (nextSibling != null) {
                        swipeHandler(SwipeEvent.SWIPED_LEFT, nextSibling.id)
                    }
                }

                override fun onSwipedRight(event: MotionEvent?) {
                    val prevSibling = node.prevSibling
                    if (prevSibling != null) {
                        swipeHandler(SwipeEvent.SWIPED_RIGHT, prevSibling.id)
                    }
                }
            })

        } else {
            // Without siblings, the motion listener is cleared, so a reused holder stops reacting
            // to drags from an earlier bind.
            siblingIndicator?.visibility = View.GONE
            backCardHolder?.cardView?.visibility = View.GONE
            frontCardHolder?.cardView?.onMotionListener = null
        }
    }
}
