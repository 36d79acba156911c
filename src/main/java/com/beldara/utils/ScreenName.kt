/*
 * Holds the screen titles sent with screen events. The reported value is the title string, not the
 * constant name. For example, statusList reports "Out of office List Screen". Changing a value
 * changes how that screen appears in analytics, while renaming the constant does not.
 */
package com.beldara.utils

object ScreenName {
    const val dashboard = "Dashboard Screen"
    const val profile = "Profile Screen"
    const val profileEdit = "Profile Edit Screen"
    const val department = "Department Screen"
    const val location = "Location Screen"
    const val group = "Group Screen"
    const val virtualGroup = "Virtual Group Screen"
    const val orgChart = "Org Chart Screen"
    const val orgChartSearchScreen = "Org Chart Search Result Screen"
    const val whosWho = "Who's Who Screen"
    const val searchScreen = "Search Screen"
    const val searchShowAll = "Search Show All Screen"
    const val contactModal = "Contact Modal Screen"
    const val notificationPermissionModal = "Notification Permission Screen"
    const val createStatus = "Create Status Screen"
    const val createRecognition = "Create Recognition Screen"
    const val updateStatus = "Update Status Screen"
    const val calendar = "Calendar Screen"
    const val recognitionList = "Recognition List Screen"
    const val statusList = "Out of office List Screen"
    const val locationsList = "Locations List Screen"
    const val departmentList = "Departments List Screen"
    const val groupsList = "Groups List Screen"
    const val myGroupList = "My Groups List Screen"
    const val userListScreen = "User List Screen"
    const val newHiresList = "New Hires List Screen"
    const val workAnniversaries = "Work Anniversaries List Screen"
    const val birthdaysList = "Birthdays List Screen"
    const val openRolesList = "Open Roles Screen"
}
