/*
 * Builds one random clue about a colleague from their profile, for a face-guessing game. Each call
 * to randomTip collects the hint types this user has data for, drops those already given, picks
 * one at random and turns it into a sentence. The picked type is recorded in hintsGenerated, so
 * repeated calls on one instance never repeat a type. Lookups go through the application's
 * field-definition, group, company and user helpers.
 */
package com.beldara.ui.modules.faces.randomizers

import android.text.format.DateUtils
import com.beldara.BeldaraApplication
import com.beldara.sdk.Utils.PrefsUtils
import com.beldara.sdk.api.models.faces.UserState
import com.beldara.ui.modules.faces.GameHint
import java.text.SimpleDateFormat
import java.util.Random

class FGRandomHint {
    /**
     * Each constant carries a string, but the picking logic below works only with the constants
     * themselves.
     */
    enum class HintType(val field_name: String) {
        JOB_TITLE("job_title"),
        START_DATE("startDate"),
        SKILLS("skills"),
        INTERESTS("interests"),
        TEAM("team"),
        LOCATION("location"),
        DEPARTMENT("deparment"),
        REPORTS_TO("reports_to")
    }

    val user: UserState

    constructor(user: UserState) {
        this.user = user
    }

    /**
     * Holds every type returned so far by this instance. Once every eligible type has been used,
     * randomTip returns null.
     */
    var hintsGenerated = arrayListOf<HintType>()

    /**
     * Returns null when no unused hint type is left. Otherwise it returns a GameHint holding the
     * chosen type and its sentence.
     */
    fun randomTip(): GameHint? {
        var keys = mutableListOf<HintType>()
        // These five profile fields count only if their field definition is public. Each field
        // adds at most one type, and then continue moves on to the next name.
        for (fd in listOf<String>("job_title", "start_date", "skills", "interests", "reports_to_id")) {
            var field = BeldaraApplication.get()!!.fieldDefinitionHelper.get(fd)
            if (!field!!.isPublic) {
                continue
            }

            if (fd == "job_title" && !user.job_title.isNullOrEmpty()) {
                keys.add(HintType.JOB_TITLE)
                continue
            }

            if (fd == "start_date" && !user.start_date.isNullOrBlank()) {
                keys.add(HintType.START_DATE)
                continue
            }

            // An empty skills list is not eligible. This keeps the random index in the SKILLS
            // branch in range, and the same holds for interests.
            if (fd == "skills" && user.skills != null) {
                if (user.skills?.size!! > 0) {
                    keys.add(HintType.SKILLS)
                    continue
                }
            }

            if (fd == "interests" && user.interests != null) {
                if (user?.interests?.size!! > 0) {
                    keys.add(HintType.INTERESTS)
                    continue
                }
            }

            if (fd == "reports_to_id" && user.reports_to_id != null) {
                keys.add(HintType.REPORTS_TO)
                continue
            }
        }

        // Team, location and department are not checked against field visibility. They depend only
        // on whether the group helper can resolve them.
        if (user.links != null) {
            if (user.links?.groups != null) {
                val groups = BeldaraApplication.get()!!
                        .groupHelper!!.getUserGroups(user.links!!.groups)
                if (groups.size > 0) {
                    keys.add(HintType.TEAM)
                }

                // Location is eligible only when the user's first location link resolves.
                if (user.links!!.locations.isNotEmpty() && BeldaraApplication.get()!!.groupHelper!!.getUserLocation(user.links!!.locations.first()) != null) {
                    keys.add(HintType.LOCATION)
                }
            }
        }

        if (BeldaraApplication.get()!!.groupHelper!!.getUserDepartment(user.id) != null) {
            keys.add(HintType.DEPARTMENT)
        }

        // Don't repeat hints already given for this user
        keys.removeAll(hintsGenerated)

        if (keys.size == 0) {
            return null
        }

        val random = Random()
        // With keys [JOB_TITLE, SKILLS, TEAM], nextInt(3) returns 0, 1 or 2, so each type is
        // equally likely.
        val randomHint = keys[random.nextInt(keys.size)]

        var tip: String? = null
        val cid = PrefsUtils.getSelectedCompanyID()
        var company = BeldaraApplication.get()!!.companyHelper!!.get(cid)
        when(randomHint) {
            HintType.JOB_TITLE -> {
                tip = "Their job title is ${user.job_title!!}"
            }

            HintType.START_DATE -> {
                // The start date is parsed as yyyy-MM-dd. With FORMAT_NO_MONTH_DAY it is shown as
                // month and year only.
                val input_Format = SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault())
                val dt = input_Format.parse(user.start_date)
                tip = "They started in ${DateUtils.formatDateTime(BeldaraApplication.get(), dt.time, DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_NO_MONTH_DAY)}"
            }

            HintType.SKILLS -> {
                tip = "One of their skills is ${user.skills!![random.nextInt(user.skills!!.size)]}"
            }

            HintType.INTERESTS -> {
                tip = "One of their interests is ${user.interests!![random.nextInt(user.interests!!.size)]}"
            }

            HintType.LOCATION -> {
                var groups = BeldaraApplication.get()?.groupHelper?.getUserGroups(user.links!!.locations)
                var generic_location_name = groups!!.first().name
                // The noun after the group name comes from the selected company's terminology map,
                // looked up under "location", "group" or "department".
                tip = "They're part of the ${generic_location_name} ${company?.terminology?.get("location")}"
            }

            HintType.TEAM -> {
                var groups = BeldaraApplication.get()?.groupHelper?.getUserGroups(user.links!!.groups)
                var group = groups!!.get(random.nextInt(groups!!.size))
                tip = "They're part of the ${group.name} ${company?.terminology?.get("group")}"
            }

            HintType.DEPARTMENT -> {
                var dept = BeldaraApplication.get()?.groupHelper?.getUserDepartment(user.id)
                tip = "The're part of the ${dept!!.name} ${company?.terminology?.get("department")}"
            }

            HintType.REPORTS_TO -> {
                // This local user is the manager, looked up by this.user.reports_to_id, so the tip
                // shows the manager's name.
                var user = BeldaraApplication.get()!!.userHelper!!.get(this.user.reports_to_id)
                tip = "They report to ${user?.name}"
            }
        }

        val hint = GameHint(randomHint, tip)
        // The type is recorded only after its sentence is built, so later calls exclude it.
        hintsGenerated.add(randomHint)

        return hint
    }


}
