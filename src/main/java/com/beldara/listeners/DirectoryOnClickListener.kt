package com.beldara.listeners

/**
 * Click listener that DirectoryListAdapter keeps for its rows.
 */
interface DirectoryOnClickListener
