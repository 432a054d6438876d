/*
 * Downloads every media item of one festival and syncs the stored set in Realm. On each successful
 * response it first deletes Modified rows whose key contains this request's modifiedKey followed
 * by "_". This happens before the not-modified check, so it occurs even when nothing changed. A
 * changed response is parsed entry by entry, and valid items are upserted with their ids
 * collected. removeUnused is then applied to this festival's rows with those ids, inside the same
 * transaction as the inserts. The result goes to the optional callback.
 */
package com.selvalia.timesquare.screens.festival.media

import com.selvalia.timesquare.extensions.defaultRealm
import com.selvalia.timesquare.extensions.removeUnused
import com.selvalia.timesquare.models.realm.Modified
import com.selvalia.timesquare.models.realm.festival.Festival
import com.selvalia.timesquare.models.realm.festival.FestivalMedia
import com.selvalia.timesquare.networking.RequestManager
import com.selvalia.timesquare.networking.requests.NotModifiedRequest
import nl.selvalia.selvalia_extensions.arrayNull
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Response

class FestivalMediaRequest(requestManager: RequestManager, val festival: Festival)
    : NotModifiedRequest<JSONObject>(Modified.FESTIVAL_MEDIA(festival.id), requestManager) {
    /**
     * The JvmName keeps the generated setter from clashing on the JVM with setCallback below,
     * since both would be setCallback(Callback).
     */
    @set:JvmName("assignCallback") var callback: Callback? = null
    fun setCallback(callback: Callback) { this.callback = callback }

    override fun handleSuccess(call: Call<JSONObject>, response: Response<JSONObject>) {
        super.handleSuccess(call, response)
        val modifiedRealm = defaultRealm()
        modifiedRealm.beginTransaction()
        // Uses contains, not a prefix match. For a modifiedKey K, both "K_42" and "XK_1" would be
        // deleted.
        modifiedRealm.where(Modified::class.java).contains("key", "${modifiedKey}_").findAll().deleteAllFromRealm()
        modifiedRealm.commitTransaction()
        modifiedRealm.close()

        if (response.isNotModified) {
            callback?.onSuccess(false)
            return
        }
        val json = response.body()!!
        val realm = defaultRealm()
        try {
            val arr = json.arrayNull("data")
            if (arr != null) {
                // Collects only ids that were actually stored. Skipped or unparsable entries are
                // left out.
                val ids = mutableListOf<String>()
                realm.beginTransaction()
                for (i in 0 until arr.length()) {
                    // optJSONObject returns null for entries that are not objects, so those
                    // entries are skipped.
                    arr.optJSONObject(i)?.let {
                        try {
                            val festivalMedia = FestivalMedia()
                            festivalMedia.parse(it)
                            if (festivalMedia.isLegitType()) {
                                festivalMedia.festivalId = festival.id //so remove from list work
                                realm.insertOrUpdate(festivalMedia)
                                ids.add(festivalMedia.id)
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                }
                // Filtered to this festival, so the ids only affect its own media rows. Because it
                // runs before the commit, the inserts and the removal are saved together.
                realm.where(FestivalMedia::class.java).equalTo("festivalId", festival.id).removeUnused(ids.toTypedArray())
                realm.commitTransaction()
            }
            // A missing "data" array changes nothing in Realm and reports isModified as false.
            callback?.onSuccess(arr != null)
        } catch (e: JSONException) {
            e.printStackTrace()
            callback?.onFailure()
        } finally {
            realm.close()
        }
    }

    /**
     * Transport failures skip all Realm work and report onFailure.
     */
    override fun handleOnFailure(call: Call<JSONObject>, t: Throwable) {
        callback?.onFailure()
    }

    init {
        createRequest(requestManager.api.getFestivalMedia(modifiedSince, festival.id))
    }

    interface Callback {
        fun onSuccess(isModified: Boolean)
        fun onFailure()
    }
}
