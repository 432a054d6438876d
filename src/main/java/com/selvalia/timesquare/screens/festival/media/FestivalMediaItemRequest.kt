/*
 * Fetches a single festival media item with a conditional request and stores it in Realm. The base
 * class is given the item's Modified key, the festival-wide media key and useBackup. init starts
 * the call with modifiedSince. handleSuccess then parses the "data" object, keeps it only if its
 * type passes isLegitType, tags it with this festival's id and upserts it. The outcome goes to the
 * optional callback.
 */
package com.selvalia.timesquare.screens.festival.media

import com.selvalia.timesquare.extensions.defaultRealm
import com.selvalia.timesquare.models.realm.Modified
import com.selvalia.timesquare.models.realm.festival.Festival
import com.selvalia.timesquare.models.realm.festival.FestivalMedia
import com.selvalia.timesquare.networking.RequestManager
import com.selvalia.timesquare.networking.requests.NotModifiedRequestWithFallback
import nl.selvalia.selvalia_extensions.objNull
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Response

class FestivalMediaItemRequest(requestManager: RequestManager, val festival: Festival, festivalMediaId: String, useBackup: Boolean)
    : NotModifiedRequestWithFallback<JSONObject>
        (
        Modified.FESTIVAL_MEDIA_DETAIL(festival.id, festivalMediaId),
        Modified.FESTIVAL_MEDIA(festival.id),
        useBackup,
        requestManager
) {

    /**
     * If this is null, results are still stored but nobody is notified.
     */
    var callback: Callback? = null

    override fun handleSuccess(call: Call<JSONObject>, response: Response<JSONObject>) {
        super.handleSuccess(call, response)
        // A not-modified reply leaves Realm untouched and reports isModified as false.
        if (response.isNotModified) {
            callback?.onSuccess(false)
            return
        }
        val json = response.body()!!
        val realm = defaultRealm()
        try {
            // If "data" is missing, no transaction is opened and onSuccess(false) is reported.
            val data = json.objNull("data")
            data?.let {
                realm.beginTransaction()
                try {
                    val festivalMedia = FestivalMedia()
                    festivalMedia.parse(it)
                    if (festivalMedia.isLegitType()) {
                        // Set from the request's festival, so queries that filter on festivalId
                        // find this item.
                        festivalMedia.festivalId = festival.id
                        realm.insertOrUpdate(festivalMedia)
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
            // Runs on every path, closing the Realm instance opened above.
            realm.close()
        }

    }

    /**
     * Transport failures report onFailure without calling super.
     */
    override fun handleOnFailure(call: Call<JSONObject>, t: Throwable) {
        callback?.onFailure()
    }


    init {
        // Subclass init runs after the superclass constructor, so modifiedSince and the api are
        // read from the already built base request.
        createRequest(requestManager.api.getFestivalMediaItem(modifiedSince, festival.id, festivalMediaId))
    }

    interface Callback {
        fun onSuccess(isModified: Boolean)
        fun onFailure()
    }
}
