/*
 * Fetches one media item of a venue and stores it in Realm. The superclass gets the item's
 * modified key, the venue's media list key and the useBackup flag. The request is built in init
 * from modifiedSince, so it exists once the object is constructed. The superclass then dispatches
 * to handleSuccess or handleOnFailure, and the optional callback reports the outcome to the
 * caller.
 */
package com.selvalia.timesquare.screens.venue.media

import com.selvalia.timesquare.extensions.defaultRealm
import com.selvalia.timesquare.models.realm.Modified
import com.selvalia.timesquare.models.realm.venue.Venue
import com.selvalia.timesquare.models.realm.venue.VenueMedia
import com.selvalia.timesquare.networking.RequestManager
import com.selvalia.timesquare.networking.requests.NotModifiedRequestWithFallback

import nl.selvalia.selvalia_extensions.objNull

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Response

class VenueMediaItemRequest(
        requestManager: RequestManager,
        val venue: Venue,
        venueMediaId: String,
        useBackup: Boolean ) : NotModifiedRequestWithFallback<JSONObject>(
                Modified.VENUE_MEDIA_DETAIL(venue.id, venueMediaId),
                Modified.VENUE_MEDIA(venue.id),
                useBackup, requestManager ) {
    interface Callback {
        fun onSuccess( isModified: Boolean )
        fun onFailure()
    }
    /**
     * The JVM setter is renamed to avoid a signature clash with setCallback below, because
     * nullable and non-null Callback compile to the same JVM type.
     */
    @set:JvmName("assignCallback") var callback: Callback? = null
    fun setCallback(callback: Callback) { this.callback = callback }

    init {
        createRequest( requestManager.api.getVenueMediaItem( modifiedSince, venue.id, venueMediaId))
    }

    override fun handleSuccess(call: Call<JSONObject>, response: Response<JSONObject>) {
        // The superclass runs first; on a not-modified response nothing is stored and the callback
        // gets false.
        super.handleSuccess(call, response)
        if( isNotModified(response)) {
            callback?.onSuccess( false )
            return
        }

        val jsonRoot = response.body()!!
        val realm = defaultRealm()
        try {
            // If the data object is missing, the transaction is skipped and the callback reports
            // onSuccess(false).
            val data = jsonRoot.objNull("data")
            if (data != null) {
                realm.beginTransaction()
                try {
                    val venueMedia = VenueMedia()
                    venueMedia.parse(data)

                    // An item whose type is not accepted is parsed but not stored.
                    if( venueMedia.isLegitType) {
                        venueMedia.venueId = venue.id

                        realm.insertOrUpdate(venueMedia)
                    }

                } catch (e: JSONException) {
                    // A parse failure is only logged; the transaction is still committed, and the
                    // callback below still reports true because data was present.
                    e.printStackTrace()
                }

                realm.commitTransaction()
            }

            callback?.onSuccess(data != null)
        } catch( e: JSONException ) {
            e.printStackTrace()
            callback?.onFailure()
        } finally {
            // The Realm instance is closed on every path, including after onFailure.
            realm.close()
        }
    }

    override fun handleOnFailure(call: Call<JSONObject>, t: Throwable) {
        callback?.onFailure()
    }
}
