/*
 * Fetches the full media list of a venue and syncs it into Realm. Every successful response first
 * deletes stored Modified entries whose key contains this request's key followed by an underscore.
 * If the list changed, each accepted item is then inserted or updated, and the collected ids are
 * passed to removeUnused for this venue's media. The request is created in init, and the
 * superclass dispatches to handleSuccess or handleOnFailure, whose result goes to the optional
 * callback.
 */
package com.selvalia.timesquare.screens.venue.media

import com.selvalia.timesquare.extensions.defaultRealm
import com.selvalia.timesquare.extensions.removeUnused
import com.selvalia.timesquare.models.realm.Modified
import com.selvalia.timesquare.models.realm.venue.Venue
import com.selvalia.timesquare.models.realm.venue.VenueMedia
import com.selvalia.timesquare.networking.RequestManager
import com.selvalia.timesquare.networking.requests.NotModifiedRequest

import java.util.ArrayList

import nl.selvalia.selvalia_extensions.arrayNull

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Response

class VenueMediaRequest(requestManager: RequestManager, val venue: Venue) : NotModifiedRequest<JSONObject>(Modified.VENUE_MEDIA(venue.id), requestManager ) {

    interface Callback {
        fun onSuccess( isModified: Boolean )
        fun onFailure()
    }

    /**
     * The setter is renamed so it does not clash on the JVM with setCallback below.
     */
    @set:JvmName("assignCallback") var callback: Callback? = null
    fun setCallback(callback: Callback) { this.callback = callback }

    init {
        createRequest( requestManager.api.getVenueMedia( modifiedSince, venue.id ) )
    }

    override fun handleSuccess(call: Call<JSONObject>, response: Response<JSONObject>) {
        super.handleSuccess(call, response)

        // This cleanup uses its own Realm instance and runs before the not-modified check, so it
        // happens even when the list is unchanged.
        val realm = defaultRealm()
        // The contains filter matches modifiedKey plus an underscore anywhere in the key, not only
        // at its start.
        realm.beginTransaction()
        //Remove all detail modified entries for venue media
        realm.where( Modified::class.java ).contains("key", "${modifiedKey}_").findAll().deleteAllFromRealm()
        realm.commitTransaction()
        realm.close()

        if( isNotModified(response)) {
            callback?.onSuccess(false)
            return
        }

        val jsonRoot = response.body()!!
        val realmFull = defaultRealm()
        try {
            val json = jsonRoot.arrayNull("data")
            if (json != null) {
                val ids = ArrayList<String>()

                realmFull.beginTransaction()
                // For an empty array, last is -1 and IntRange(0, -1) is empty, so no entry is
                // visited; for three entries the loop runs from 0 to 2.
                val last = json.length()-1
                for (index in IntRange(0, last)) {
                    // Entries that are not JSON objects are skipped without logging.
                    val data = json.optJSONObject(index) ?: continue
                    try {
                        val venueMedia = VenueMedia()
                        venueMedia.parse(data)

                        if( venueMedia.isLegitType) {
                            venueMedia.venueId = venue.id

                            realmFull.insertOrUpdate(venueMedia)
                            // Only stored items are recorded, so an item that fails parsing or has
                            // an unaccepted type is left out of ids.
                            ids.add( venueMedia.id )
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }

                // This runs in the same transaction as the inserts and is limited to this venue
                // through venueId.
                realmFull.where( VenueMedia::class.java).equalTo("venueId", venue.id).removeUnused(*ids.toTypedArray())

                realmFull.commitTransaction()
            }

            // The callback gets true whenever the data array exists, even if it was empty or no
            // entry was stored.
            callback?.onSuccess(json != null)
        } catch( e: JSONException ) {
            e.printStackTrace()
            callback?.onFailure()
        } finally {
            // realmFull is closed whether parsing succeeded or failed.
            realmFull.close()
        }

    }

    override fun handleOnFailure(call: Call<JSONObject>, t: Throwable) {
        // Call failures go straight to onFailure without touching Realm.
        callback?.onFailure()
    }
}
