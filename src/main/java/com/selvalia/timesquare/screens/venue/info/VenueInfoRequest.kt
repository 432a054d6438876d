/*
 * Fetches the full info list for a venue and replaces that venue's stored VenueInfo rows with the
 * entries in the response. A successful response is handled in a fixed order: the base handler
 * runs, matching Modified rows are cleared in a short transaction on one Realm, then the
 * not-modified check runs. After that, the entries are parsed and cleaned up in one transaction on
 * a second Realm. The outcome goes to callback in the same way as the single-item request.
 */
package com.selvalia.timesquare.screens.venue.info

import com.selvalia.timesquare.extensions.defaultRealm
import com.selvalia.timesquare.extensions.removeUnused
import com.selvalia.timesquare.models.realm.Modified
import com.selvalia.timesquare.models.realm.venue.Venue
import com.selvalia.timesquare.models.realm.venue.VenueInfo
import com.selvalia.timesquare.networking.RequestManager
import com.selvalia.timesquare.networking.requests.NotModifiedRequest
import nl.selvalia.selvalia_extensions.arrayNull
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Response

class VenueInfoRequest(requestManager: RequestManager, venue: Venue) : NotModifiedRequest<JSONObject>(Modified.VENUE_INFO(venue.id), requestManager) {
    val venue = venue
    var callback: Callback? = null

    init {
        val call = requestManager.api.getVenueInfo(modifiedSince, venue.id)
        createRequest(call)
    }

    override fun handleSuccess(call: Call<JSONObject>, response: Response<JSONObject>) {
        super.handleSuccess(call, response)

        val realm = defaultRealm()
        realm.beginTransaction()

        // Deletes every Modified row whose key contains this request's key plus an underscore.
        // This step runs before the not-modified check, so it happens on every successful
        // response.
        realm.where(Modified::class.java)
                .contains("key", "${modifiedKey}_")
                .findAll()
                .deleteAllFromRealm()

        realm.commitTransaction()
        realm.close()

        // The clearing above has already committed, so returning here keeps it.
        if (isNotModified(response)) {
            callback?.onSuccess(false)
            return
        }

        val jsonObject = response.body()!!
        val parseRealm = defaultRealm()

        try {
            val data = jsonObject.arrayNull("data")
            if (data != null) {
                val ids: ArrayList<Long> = arrayListOf()
                parseRealm.beginTransaction()

                // optJSONObject gives null for entries that are not objects, and those entries are
                // skipped.
                for (index in 0 until data.length()) {
                    val jsonVenueInfo = data.optJSONObject(index)
                    if (jsonVenueInfo != null) {
                        // A parse error skips only this entry, and its id is never added to ids.
                        try {
                            val venueInfo = VenueInfo()
                            venueInfo.parse(jsonVenueInfo)
                            venueInfo.venueId = venue.id

                            // venueId is set first, but items that fail this check are neither
                            // stored nor listed in ids. For example, if the entries have ids 3 and
                            // 5 and id 5 fails the check, ids becomes [3].
                            if (venueInfo.hasValidScreenType()) {
                                parseRealm.insertOrUpdate(venueInfo)
                                ids.add(venueInfo.id)
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                }

                // The query covers only this venue's rows. The ids written in this pass go to
                // removeUnused inside the same transaction, so the inserts and the cleanup commit
                // together.
                val infoQuery = parseRealm.where(VenueInfo::class.java).equalTo("venueId", venue.id)
                infoQuery.removeUnused(*ids.toTypedArray())

                parseRealm.commitTransaction()
            }

            // A body without "data" reports onSuccess(false) and leaves the stored rows untouched.
            callback?.onSuccess(data != null)
        } catch (e: JSONException) {
            e.printStackTrace()
            callback?.onFailure()
        } finally {
            // Only the parsing Realm needs closing here, since the first one was closed above.
            parseRealm.close()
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
