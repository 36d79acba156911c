/*
 * Groups the fixed strings used to label analytics events: three top-level keys, the widget names
 * under Widget, and the gesture or state names under Action. They are compile-time constants, so
 * each value is copied into the code that uses it. Renaming a constant leaves the recorded data
 * unchanged, but changing a value changes the string that is recorded.
 */
package com.beldara.utils

object Analytics {
    const val widget = "widget"
    const val action = "action"
    const val destination = "destination"
    
    object Widget {
        const val button = "button"
        const val calendar = "calendar"
        const val profileButton = "profile_button"
        const val todayButton = "today_button"
        const val addStatusButton = "add_status"
        const val textField = "text_field"
        
        const val listItem = "list_item"
        const val address = "address"
        const val listHeaderItem = "list_header"
        const val userListItem = "user_list_item"
        const val allLocationsButton = "all_locations_button"
        const val allDepartmentsButton = "all_departments_button"
        const val allGroupsButton = "all_groups_button"
        const val groupListItem = "group_list_item"
        const val allMyGroupsButton = "all_my_groups_button"
        const val locationListItem = "location_list_item"
        const val openRoleslistItem = "open_role_list_item"
        const val allOpenRolesButton = "all_open_roles_button"
        const val departmentListItem = "department_list_item"


        
        /**
         * These values all start with "view_more". The plain viewMoreButton value is "view_more"
         * and has no suffix.
         */
        const val viewMoreButton = "view_more"
        const val viewMoreAnniversariesButton = "view_more_anniversaries"
        const val viewMoreBirthdaysButton = "view_more_birthdays"
        const val viewMoreNewHiresButton = "view_more_new_hires"
        const val viewMoreOpenRolesButton = "view_more_open_roles"
        const val viewMoreRecognitions = "view_more_recognitions"
        const val viewMoreYourGroupsButton = "view_more_your_groups"
        const val viewMoreUsersButton = "view_more_users"
        const val viewMoreStatusesButton = "view_more_statuses"
        const val allEmployeesButon = "all_employees_button"

        const val virtualGroupListItem = "virtual_group_list_item"

    }
    
    object Action {
        const val singleTap = "single_tap"
        const val doubleTap = "double_tap"
        const val longPress = "long_press"
        const val swipeLeft = "swipe_left"
        const val swipeRight = "swipe_right"
        
        /**
         * These four values are camelCase or single words. The values above are snake_case, so
         * anything matching on them must use them exactly as written.
         */
        const val monthPaged = "monthPaged"
        const val weekPaged = "weekPaged"
        const val expanded = "expanded"
        const val collapsed = "collapsed"
        const val selected = "selected"
    }
}
