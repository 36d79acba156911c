/*
 * Shows the signed-in user's uploaded photo with a greeting, then sends them on to the game. The
 * current user is read once from the application's user helper using the stored current user ID.
 * Their "large" avatar is loaded into the image view, and their capitalized first name goes into
 * the message. The start button chooses the next screen when it is clicked, then closes this one.
 */
package com.beldara.ui.modules.faces.activities

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.beldara.BeldaraApplication
import com.beldara.R
import com.beldara.helpers.BeldaraBaseActivity
import com.beldara.sdk.Utils.PrefsUtils
import com.beldara.sdk.Utils.Utils
import com.beldara.sdk.api.models.User
import com.beldara.utils.extensions.singleClick
import com.squareup.picasso.Picasso

class FGUserPhotoActivity : BeldaraBaseActivity() {

    override fun description(): String {
        return "Who's Who Photo Uploaded Screen"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fguser_photo)

        val app = BeldaraApplication.get()
        val currentUser = app.userHelper.get(PrefsUtils.getCurrentUserID())

        supportActionBar?.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.faces_game_aqua, null)))
        supportActionBar?.setTitle("")

        // statusBarColor on the next line only takes effect when the window draws the system bar
        // backgrounds, so this flag must be set first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = resources.getColor(R.color.faces_game_aqua, null)
        (findViewById(R.id.btn_start) as Button).setElevation(0F)

        // Uses the "large" entry of the user's avatar URL map.
        Picasso.get().load(currentUser?.avatar_urls!!["large"]).into(findViewById(R.id.iv_proflle) as ImageView)

        (findViewById(R.id.tv_message) as TextView).setText("Lookin' good, " + Utils.capWords(currentUser!!.first_name))


        (findViewById(R.id.btn_start) as Button).singleClick {
            // The user count is checked at click time rather than in onCreate, so it reflects the
            // data as it stands when the button is pressed.
            if (BeldaraApplication.get().userHelper.enoughUsersToPlay()) {
                val setupIntent = Intent(this, FGSetupActivity::class.java)
                startActivity(setupIntent)
            } else {
                val notEnoughtIntent = Intent(this, FGNotEnoughUsersActivity::class.java)
                startActivity(notEnoughtIntent)
            }

            // Finishing removes this screen from the back stack, so pressing back on the next
            // screen does not return here.
            finish()
        }

    }


}
