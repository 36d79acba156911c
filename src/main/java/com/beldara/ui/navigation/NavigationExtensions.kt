package com.beldara.ui.navigation

import android.content.Intent
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.xmlpull.v1.XmlPullParser

private const val TAB_TAG = "bottomNavigation#"

/**
 * Bottom navigation with one NavHostFragment, and so one back stack, per navigation graph. Each
 * menu item id must be the root id of its graph. Only the selected tab's host is attached in
 * containerId; the others are detached and keep their back stacks. Selecting the shown tab again
 * pops it to its start destination. The returned LiveData holds the shown tab's NavController.
 * Deep links in the activity's intent are handled by each NavController when its graph is set.
 */
fun BottomNavigationView.setupWithNavController(
    navGraphIds: List<Int>,
    fragmentManager: FragmentManager,
    containerId: Int,
    intent: Intent
): LiveData<NavController> {
    val selectedNavController = MutableLiveData<NavController>()
    val graphByItemId = navGraphIds.associateBy { graphRootId(it) }

    fun show(itemId: Int) {
        val tag = TAB_TAG + itemId
        val transaction = fragmentManager.beginTransaction()
        fragmentManager.fragments
            .filter { it.tag?.startsWith(TAB_TAG) == true && it.tag != tag }
            .forEach { transaction.detach(it) }
        var host = fragmentManager.findFragmentByTag(tag) as NavHostFragment?
        if (host == null) {
            host = NavHostFragment.create(graphByItemId.getValue(itemId))
            transaction.add(containerId, host, tag)
        } else if (host.isDetached) {
            transaction.attach(host)
        }
        transaction.setPrimaryNavigationFragment(host).commitNow()
        selectedNavController.value = host.navController
    }

    setOnItemSelectedListener { item ->
        show(item.itemId)
        true
    }
    setOnItemReselectedListener {
        selectedNavController.value?.let { it.popBackStack(it.graph.startDestination, false) }
    }
    show(selectedItemId)
    return selectedNavController
}

/** The android:id of a navigation graph's root element. */
private fun BottomNavigationView.graphRootId(navGraphId: Int): Int {
    val parser = resources.getXml(navGraphId)
    try {
        while (parser.next() != XmlPullParser.START_TAG) {
        }
        return parser.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "id", 0)
    } finally {
        parser.close()
    }
}
