/*
 * Binds a group's address row: a text field that opens turn-by-turn directions in Google Maps when
 * tapped, and an embedded map that marks the geocoded address. The map is requested as soon as the
 * holder is created. onMapReady stores the map and starts geocoding, and the result is drawn on
 * the UI thread. A marker appears only if a map was delivered and the lookup found a match.
 */
package com.beldara.ui.modules.group.vh

import android.content.Intent
import android.location.Geocoder
import android.net.Uri
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ViewTreeLifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.pawegio.kandroid.runOnUiThread
import com.beldara.R
import com.beldara.sdk.api.models.Group
import com.beldara.utils.AnalyticsHelper
import com.beldara.utils.extensions.singleClick
import com.beldara.utils.find
import io.github.luizgrp.sectionedrecyclerviewadapter.Section
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.io.IOException
import java.net.URLEncoder

class GroupAddressVH(itemView: View, val group: Group, val section: Section) :
    RecyclerView.ViewHolder(itemView), OnMapReadyCallback {

    private val mapView: MapView = itemView.find(R.id.mapView)
    private val tvAddress: AppCompatTextView = itemView.find(R.id.tvAddress)
    /**
     * Null until onMapReady runs, and it can still be null afterwards because the callback's
     * parameter is nullable; the safe calls then skip the drawing.
     */
    private var googleMap: GoogleMap? = null

    /**
     * A MapView used outside a fragment must get its lifecycle calls forwarded by hand before
     * getMapAsync can deliver a map. Once its row is shown, it follows the screen's view: resumed
     * and paused with it, and released when it is destroyed.
     */
    init {
        // Passing null means no saved map state is restored.
        mapView.onCreate(null)
        mapView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                // The listener removes itself on the first attach, so the lifecycle observer is
                // added only once even if the row is detached and reattached while scrolling.
                mapView.removeOnAttachStateChangeListener(this)
                // If no lifecycle owner is found for the view tree, the map is resumed at once and
                // no later pause or destroy is forwarded to it.
                ViewTreeLifecycleOwner.get(v)?.lifecycle?.addObserver(LifecycleEventObserver { _, event ->
                    when (event) {
                        Lifecycle.Event.ON_RESUME -> mapView.onResume()
                        Lifecycle.Event.ON_PAUSE -> mapView.onPause()
                        Lifecycle.Event.ON_DESTROY -> mapView.onDestroy()
                        else -> {}
                    }
                }) ?: mapView.onResume()
            }

            override fun onViewDetachedFromWindow(v: View) {}
        })
        mapView.getMapAsync(this)
    }

    fun addLocationMarker() {
        val geoCoder = Geocoder(itemView.context)
        // Geocoding blocks, so it runs off the main thread; the marker is added back on the UI thread
        GlobalScope.launch {
            val addressList = try {
                // Asks for at most one match. An IOException becomes null, and then the row simply
                // shows no marker.
                geoCoder.getFromLocationName(group.address, 1)
            } catch (e: IOException) {
                null
            }
            if (addressList != null && addressList.isNotEmpty()) {
                val address = addressList[0]
                val latitude = address.latitude
                val longitude = address.longitude
                val latLng = LatLng(latitude, longitude)
                runOnUiThread {
                    googleMap?.addMarker(
                        MarkerOptions()
                            .position(latLng)
                            .title(group.name)
                            .snippet(group.address)
                    )
                    // Zoom 16 frames the area at street level around the single marker.
                    googleMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16f))
                }
            }
        }
    }

    fun bindItem() {
        tvAddress.text = group.address
        tvAddress.singleClick {
            // Each tap is tracked before the directions intent is launched.
            AnalyticsHelper.sendTrack(it?.context, "Mobile Location Screen Address Tapped")
            // Form encoding turns spaces into "+" and escapes characters such as "&" and "#"
            val addressFormatted =
                URLEncoder.encode(group.address.replace("\r", "").replace("\n", ""), "UTF-8")
            val gmmIntentUri =
                Uri.parse("https://www.google.com/maps/dir/?api=1&destination=$addressFormatted&dir_action=navigate")
            val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
            tvAddress.context.startActivity(mapIntent)
        }
    }

    override fun onMapReady(googleMap: GoogleMap?) {
        this.googleMap = googleMap
        // The geocoding starts only once a map exists to receive the marker.
        addLocationMarker()
    }
}
