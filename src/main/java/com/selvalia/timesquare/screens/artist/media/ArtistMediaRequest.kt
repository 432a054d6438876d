/*
 * Fetches an artist's whole media list, using a conditional request keyed by the artist. On every
 * success it first deletes the Modified rows whose keys contain this key followed by "_". When the
 * list has changed, it stores each item whose type passes isLegitType, tagged with the artist's
 * id. It then passes this artist's stored items and the ids it kept to removeUnused. The result
 * goes to Callback, with onSuccess(false) for an unmodified response.
 */
package com.selvalia.timesquare.screens.artist.media

import com.selvalia.timesquare.extensions.defaultRealm
import com.selvalia.timesquare.extensions.removeUnused
import com.selvalia.timesquare.models.realm.Modified
import com.selvalia.timesquare.models.realm.artist.Artist
import com.selvalia.timesquare.models.realm.artist.ArtistMedia
import com.selvalia.timesquare.networking.RequestManager
import com.selvalia.timesquare.networking.requests.NotModifiedRequest
import nl.selvalia.selvalia_extensions.arrayNull
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Response

class ArtistMediaRequest(
        requestManager: RequestManager,
        val artist: Artist
) : NotModifiedRequest<JSONObject>(Modified.ARTIST_MEDIA(artist.id), requestManager) {

    interface Callback {
        fun onSuccess(isModified: Boolean)
        fun onFailure()
    }

    init {
        // Built during construction, so modifiedSince has to be set by the parent class before
        // this runs.
        createRequest(requestManager.api.getArtistMedia(modifiedSince, artist.id))
    }

    /**
     * Must be set before the request is enqueued, or the result is lost.
     */
    var callback: Callback? = null

    override fun handleSuccess(call: Call<JSONObject>, response: Response<JSONObject>) {
        super.handleSuccess(call, response)

        // This runs for unmodified responses too, and uses its own short-lived Realm that is
        // closed right away.
        val modifiedRealm = defaultRealm()
        modifiedRealm.beginTransaction()
        val query = modifiedRealm.where(Modified::class.java)
        // This is a substring match, not a prefix match. For example, the key "k" matches both
        // "k_1" and "xk_2".
        query.contains("key", modifiedKey + "_")
        query.findAll().deleteAllFromRealm()
        modifiedRealm.commitTransaction()
        modifiedRealm.close()

        if (isNotModified(response)) {
            callback?.onSuccess(false)
            return
        }

        val json = response.body()!!

        defaultRealm().use { realm ->
            try {
                val artistMediaJson = json.arrayNull("data")
                artistMediaJson?.let { artistMediaJson ->

                    val usedIds: MutableList<String> = mutableListOf()

                    realm.beginTransaction()
                    for (i in 0 until artistMediaJson.length()) {
                        // Entries that are not JSON objects are skipped.
                        val artistMediaItemJson = artistMediaJson.optJSONObject(i) ?: continue

                        try {
                            ArtistMedia().apply {
                                parse(artistMediaItemJson)
                                if (isLegitType()) {
                                    this.artistId = artist.id
                                    realm.insertOrUpdate(this)
                                    // Only stored ids are recorded. Items that fail parsing or the
                                    // type check are left out of the list passed to removeUnused.
                                    usedIds.add(this.id)
                                }
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }

                    // The query is restricted to this artist's items, and it runs inside the same
                    // transaction as the inserts.
                    realm.where(ArtistMedia::class.java)
                            .equalTo("artistId", artist.id)
                            .removeUnused(usedIds.toTypedArray())
                    realm.commitTransaction()
                }

                // Reports true whenever a "data" array is present, even an empty one.
                callback?.onSuccess(artistMediaJson != null)
            } catch (e: JSONException) {
                e.printStackTrace()
                // Reached when reading "data" from the body throws.
                callback?.onFailure()
            }
        }
    }

    override fun handleOnFailure(call: Call<JSONObject>, t: Throwable) {
        callback?.onFailure()
    }
}
