/*
 * Fetches one venue event from the API, stores it in the default Realm and reports the outcome
 * through an optional Callback. The init block builds the call with getVenueEventItem and the base
 * class's modifiedSince, then hands it to createRequest. Replies arrive in handleSuccess or
 * handleOnFailure. On success the "data" object is parsed into a VenueEvent and upserted in a
 * single transaction, and onSuccess receives true only when that object was present.
 */
package com.selvalia.timesquare.screens.venue.event

import com.selvalia.timesquare.extensions.defaultRealm
import com.selvalia.timesquare.models.realm.Modified
import com.selvalia.timesquare.models.realm.venue.VenueEvent
import com.selvalia.timesquare.networking.RequestManager
import com.selvalia.timesquare.networking.requests.NotModifiedRequestWithFallback
import nl.selvalia.selvalia_extensions.objNull
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Response

class VenueEventItemRequest(
        requestManager: RequestManager,
        val venueId: Long,
        venueEventId: Long,
        useBackup: Boolean
) : NotModifiedRequestWithFallback<JSONObject>(
        Modified.VENUE_EVENT_DETAIL(venueId, venueEventId), Modified.VENUE(venueId), useBackup, requestManager
) {

    init {
        // modifiedSince comes from the superclass, which is fully constructed before this init
        // block runs.
        requestManager.api.getVenueEventItem(modifiedSince, venueId, venueEventId).apply {
            createRequest(this)
        }
    }

    override fun handleSuccess(call: Call<JSONObject>, response: Response<JSONObject>) {
        super.handleSuccess(call, response)

        // A not-modified reply skips parsing and reports isModified as false.
        if (isNotModified(response)) {
            callback?.onSuccess(false)
            return
        }

        val realm = defaultRealm()
        try {
            val json = response.body()!!.objNull("data")
            // With no "data" object, no transaction is opened and the callback gets
            // onSuccess(false).
            if (json != null) {
                realm.beginTransaction()
                // A parse failure is logged and the transaction is still committed
                try {
                    val venueEvent = VenueEvent()
                    venueEvent.parse(json, venueId)
                    realm.insertOrUpdate(venueEvent)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                realm.commitTransaction()
            }
            callback?.onSuccess(json != null)
        } catch (e: JSONException) {
            e.printStackTrace()
            callback?.onFailure()
        } finally {
            // Closing in finally releases this Realm instance on the success path and after a
            // caught JSONException.
            realm.close()
        }
    }

    /**
     * The elvis with run {} makes the expression Unit when no callback is set.
     */
    override fun handleOnFailure(call: Call<JSONObject>, t: Throwable) = callback?.onFailure() ?: run {}

    /**
     * The JvmName on the setter keeps it from clashing on the JVM with the explicit
     * setCallback(Callback) below.
     */
    @set:JvmName("assignCallback") var callback: Callback? = null
    fun setCallback(callback: Callback) { this.callback = callback }

    interface Callback {
        fun onSuccess(isModified: Boolean)
        fun onFailure()
    }
}
