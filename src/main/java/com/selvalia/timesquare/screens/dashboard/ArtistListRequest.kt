/*
 * Fetches the artist list from the API, passing modifiedSince, and mirrors it into Realm as
 * DashboardArtist rows. The request is built in the constructor; the owner assigns callback and
 * then sends it, and results reach the owner only through Callback. A not-modified reply leaves
 * Realm untouched, while a fresh reply is written in one transaction that ends with removeUnused
 * being given the ids just received.
 */
package com.selvalia.timesquare.screens.dashboard

import com.selvalia.timesquare.extensions.defaultRealm
import com.selvalia.timesquare.extensions.removeUnused
import com.selvalia.timesquare.models.realm.artist.DashboardArtist
import com.selvalia.timesquare.networking.RequestManager
import com.selvalia.timesquare.networking.requests.NotModifiedRequest
import java.util.ArrayList
import nl.selvalia.selvalia_extensions.arrayNull
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Response

class ArtistListRequest(requestManager: RequestManager) : NotModifiedRequest<JSONObject>("artists", requestManager) {
    /**
     * isModified is false both for a not-modified reply and for a body that has no data array.
     */
    interface Callback {
        fun onSuccess(isModified: Boolean)
        fun onFailure()
    }

    var callback: Callback? = null

    init {
        createRequest(requestManager.api.getArtists(modifiedSince))
    }

    override fun handleSuccess(call: Call<JSONObject>, response: Response<JSONObject>) {
        super.handleSuccess(call, response)
        if (isNotModified(response)) {
            callback?.onSuccess(false)
            return
        }

        val body = response.body()!!

        val realm = defaultRealm()

        try {
            val data = body.arrayNull("data")

            data?.apply {
                val ids = ArrayList<Long>()

                // One transaction covers every insert and the removeUnused call, so observers of
                // DashboardArtist results see the whole update at once on commit.
                realm.beginTransaction()

                for (i in 0 until length()) {
                    // Entries that are not JSON objects are skipped silently.
                    val itemJson = optJSONObject(i) ?: continue

                    // A JSONException from one item drops only that item, and its id is left out
                    // of the list handed to removeUnused.
                    try {
                        val artist = DashboardArtist()
                        artist.parse(itemJson)
                        realm.insertOrUpdate(artist)

                        ids += artist.id
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }

                // Remove unused DashboardArtist
                val artistsQuery = realm.where(DashboardArtist::class.java)

                removeUnused(artistsQuery, ids.toTypedArray())

                realm.commitTransaction()
            }

            // A missing data array skips the write entirely and is reported as not modified.
            callback?.onSuccess(data != null)
        }
        catch (e: JSONException) {
            e.printStackTrace()
            callback?.onFailure()
        } finally {
            realm.close()
        }
    }

    /**
     * Transport failures go straight to the callback with no Realm work.
     */
    override fun handleOnFailure(call: Call<JSONObject>, t: Throwable) {
        callback?.onFailure()
    }
}
