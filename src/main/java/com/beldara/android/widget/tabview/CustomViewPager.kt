package com.beldara.android.widget.tabview

import android.content.Context
import android.util.AttributeSet

import com.beldara.layouts.BeldaraViewPager

/**
 * The add-status pager under the name its layout and activity use; paging can be switched off
 * with setPagingEnabled, as in BeldaraViewPager.
 */
class CustomViewPager(context: Context, attrs: AttributeSet) : BeldaraViewPager(context, attrs)
