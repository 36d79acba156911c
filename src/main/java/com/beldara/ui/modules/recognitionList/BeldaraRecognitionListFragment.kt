/*
 * Shows the recognitions created in the past seven days. onCreateView reveals the bottom
 * navigation, queries the recognitions once and inflates the shared list layout. onResume runs
 * after it in the fragment lifecycle; it wires the back button and title and rebuilds a
 * one-section adapter over that list.
 */
package com.beldara.ui.modules.recognitionList

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton

import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lb.auto_fit_textview.AutoResizeTextView
import com.beldara.R
import com.beldara.sdk.api.helpers.RecognitionHelper
import com.beldara.sdk.api.models.Recognition
import com.beldara.ui.fragments.BeldaraNavFragment
import com.beldara.ui.modules.recognition.RecognitionSection
import com.beldara.ui.navigation.BeldaraMainActivity
import com.beldara.utils.extensions.singleClick

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter

import khronos.Dates
import khronos.days
import khronos.endOfDay
import khronos.minus

class BeldaraRecognitionListFragment(): BeldaraNavFragment(R.color.beldaraGrayLightest) {

    private var items: ArrayList<Recognition> = arrayListOf()

    override fun getFragmentTag(): String = "Recognition List Screen"

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        (activity as? BeldaraMainActivity)?.toggleBottomNavigation(true)
        // Both bounds are java.util.Date millisecond timestamps and are inclusive: from seven days
        // before Dates.today up to the end of today. Newest rows come first, and updated_at_time
        // breaks ties in created_at.
        items = RecognitionHelper().getAll(selection="created_at_time >= ${(Dates.today - 7.days).time} AND created_at_time <= ${(Dates.today.endOfDay).time}", sortOrder = "created_at DESC, updated_at_time DESC")
        return inflater.inflate(R.layout.fragment_list_view, container, false)
    }

    override fun onResume() {
        super.onResume()
        requireView().findViewById<ImageButton>(R.id.btn_back).singleClick {
            Navigation.findNavController(view!!).navigateUp()
        }

        requireView().findViewById<AutoResizeTextView>(R.id.tvTitle).text = "Recent Applause"
        /* Sectioned adapter from the library */
        val sectionAdapter = SectionedRecyclerViewAdapter().apply {
            // The default flags pick row_recognition rows with no dashboard or profile variant,
            // and an empty list makes the section show its empty-state row.
            addSection(RecognitionSection(items))
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerview).apply {
            // apply returns the RecyclerView, so the adapter is assigned after the layout manager
            // is set.
            layoutManager = LinearLayoutManager(this@BeldaraRecognitionListFragment.context)
        }.adapter = sectionAdapter
    }
}
