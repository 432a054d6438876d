/*
 * Fetches a single artist media item, sending its modified-since timestamp with the artist media
 * list key as the fallback. A modified response is stored in Realm and the outcome is reported
 * through Callback. An unmodified response reports onSuccess(false). Otherwise the "data" object
 * is parsed, and the item is inserted only if its type passes isLegitType. The item is tagged with
 * the artist's id before it is inserted.
 */
package com.selvalia.timesquare.screens.artist.media

import com.selvalia.timesquare.extensions.defaultRealm
import com.selvalia.timesquare.models.realm.Modified
import com.selvalia.timesquare.models.realm.artist.Artist
import com.selvalia.timesquare.models.realm.artist.ArtistMedia
import com.selvalia.timesquare.networking.RequestManager
import com.selvalia.timesquare.networking.requests.NotModifiedRequestWithFallback
import nl.selvalia.selvalia_extensions.objNull
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Response

class ArtistMediaItemRequest(
        requestManager: RequestManager,
        val artist: Artist,
        artistMediaId: String,
        useBackup: Boolean
) : NotModifiedRequestWithFallback<JSONObject>(Modified.ARTIST_MEDIA_DETAIL(artist.id, artistMediaId), Modified.ARTIST_MEDIA(artist.id), useBackup, requestManager) {

    interface Callback {
        fun onSuccess(isModified: Boolean)
        fun onFailure()
    }

    init {
        // The call is built during construction from modifiedSince, which the parent class must
        // already have set.
        createRequest(requestManager.api.getArtistMediaItem(modifiedSince, artist.id, artistMediaId))
    }

    /**
     * Assign the callback before enqueueing; while it is null, results are dropped.
     */
    var callback: Callback? = null

    override fun handleSuccess(call: Call<JSONObject>, response: Response<JSONObject>) {
        super.handleSuccess(call, response)

        if (isNotModified(response)) {
            callback?.onSuccess(false)
            return
        }

        val json = response.body()!!
        
        defaultRealm().use { realm ->
            try {
                val artistMediaJson = json.objNull("data")
                artistMediaJson?.let {
                    realm.beginTransaction()
                    // A JSONException from parse is caught inside the transaction, so the commit
                    // still runs and the item is simply skipped.
                    try {
                        ArtistMedia().apply {
                            parse(it)
                            if (isLegitType()) {
                                // The id must be set here, because the detail screen looks the
                                // item up by artistId and id.
                                this.artistId = artist.id
                                realm.insertOrUpdate(this)
                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    realm.commitTransaction()
                }
                
                // Reports true whenever a "data" object is present, even if nothing was stored.
                // The screen then treats a missing row as a failure.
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
