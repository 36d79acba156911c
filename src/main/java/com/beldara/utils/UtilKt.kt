/*
 * Provides Kotlin helpers for finding views, showing short toasts, loading images with Picasso and
 * checking emails. Java sees these under the class name UtilKt, and calls the non-extension find
 * as findView.
 */
@file:JvmName("UtilKt")

package com.beldara.utils

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import com.squareup.picasso.Picasso

fun <T: View> View.find(id: Int): T = findViewById(id)

@JvmName("findView")
fun <T: View> find(view: View, id: Int): T = view.findViewById(id)

fun Context.toast(text: String) {
    Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
}

fun ImageView.load(url: String, placeholder: Int) {
    Picasso.get()
            .load(url)
            .fit()
            .centerCrop()
            .placeholder(placeholder)
            .into(this)
}

fun String.isValidEmailAddress(): Boolean {
    val regex = """^[a-zA-Z0-9#_~!$&'()*+,;=:.\"(),:;<>@\[\]\\]+@[a-zA-Z0-9-]+(\.[a-zA-Z0-9-]+)*$""".toRegex()
    return this.matches(regex)
}
