/*
 * Fetches one venue info item with a conditional request and, when the server returns a changed
 * body, writes the parsed item into Realm under this venue. The constructor builds the call from
 * the item's own Modified key, with the venue's list key as the fallback. The outcome goes to
 * callback: onSuccess(false) for a not-modified response or a body without "data", onSuccess(true)
 * when "data" is present, and onFailure on network failure or an outer JSON error.
 */
package com.selvalia.timesquare.screens.venue.info

import com.selvalia.timesquare.extensions.defaultRealm
import com.selvalia.timesquare.models.realm.Modified
import com.selvalia.timesquare.models.realm.venue.Venue
import com.selvalia.timesquare.models.realm.venue.VenueInfo
import com.selvalia.timesquare.networking.RequestManager
import com.selvalia.timesquare.networking.requests.NotModifiedRequestWithFallback
import nl.selvalia.selvalia_extensions.objNull
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Response

class VenueInfoItemRequest(requestManager: RequestManager, venue: Venue, venueInfoId: Long, useBackup: Boolean) : NotModifiedRequestWithFallback<JSONObject>(Modified.VENUE_INFO_DETAIL(venue.id, venueInfoId), Modified.VENUE_INFO(venue.id), useBackup, requestManager) {
    val venue = venue
    var callback: Callback? = null

    init {
        // The call is built during construction, so the caller sets callback before enqueueing it.
        val call = requestManager.api.getVenueInfoItem(modifiedSince, venue.id, venueInfoId)
        createRequest(call)
    }

    override fun handleSuccess(call: Call<JSONObject>, response: Response<JSONObject>) {
        super.handleSuccess(call, response)
        // A not-modified response has no body to parse, so it ends here and reports no change.
        if (isNotModified(response)) {
            callback?.onSuccess(false)
            return
        }

        val jsonObject = response.body()!!
        val realm = defaultRealm()
        try {
            val data = jsonObject.objNull("data")
            if (data != null) {
                realm.beginTransaction()

                // A parse error is caught here, so the transaction still commits with nothing
                // written and the caller still gets onSuccess(true).
                try {
                    val venueInfo = VenueInfo()
                    venueInfo.parse(data)

                    // An item that fails the screen-type check is not stored, but the response
                    // still counts as a success.
                    if (venueInfo.hasValidScreenType()) {
                        venueInfo.venueId = venue.id
                        realm.insertOrUpdate(venueInfo)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                realm.commitTransaction()
            }

            callback?.onSuccess(data != null)
        } catch (e: JSONException) {
            e.printStackTrace()
            callback?.onFailure()
        } finally {
            // Closes this Realm on every path after it was opened, including the JSON error path.
            realm.close()
        }
    }

    override fun handleOnFailure(call: Call<JSONObject>, t: Throwable) {
        callback?.onFailure()
    }

    interface Callback {
        fun onSuccess(isModified: Boolean)
        fun onFailure()
    }
}
