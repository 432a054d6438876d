/*
 * Fetches one artist shop item from the server with a modified-since value and writes it into
 * Realm. The base class receives the item and shop keys and useBackup, and supplies modifiedSince
 * and isNotModified. A not-modified response reports onSuccess(false). Otherwise the "data" object
 * is parsed inside a transaction on a Realm opened for this call and closed in finally, and the
 * result reports whether data was present. Network failures go straight to onFailure.
 */
package com.selvalia.timesquare.screens.artist.shop

import com.selvalia.timesquare.extensions.defaultRealm
import com.selvalia.timesquare.models.realm.Modified
import com.selvalia.timesquare.models.realm.artist.ArtistShopItem
import com.selvalia.timesquare.networking.RequestManager
import com.selvalia.timesquare.networking.requests.NotModifiedRequestWithFallback
import io.realm.kotlin.where
import nl.selvalia.selvalia_extensions.objNull
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Response

class ArtistShopItemRequest(requestManager: RequestManager, val artistId: Long, artistShopId: Long, useBackup: Boolean)
    : NotModifiedRequestWithFallback<JSONObject>(
    Modified.ARTIST_SHOP_DETAIL(artistId, artistShopId),
    Modified.ARTIST_SHOP(artistId),
    useBackup,
    requestManager
) {


    var callback: Callback? = null

    init {
        // The call is built in init, so it exists before the owner sets the callback and enqueues.
        createRequest(requestManager.api.getArtistShopItem(modifiedSince, artistId, artistShopId))
    }

    override fun handleSuccess(call: Call<JSONObject>, response: Response<JSONObject>) {
        super.handleSuccess(call, response)

        if (isNotModified(response)) {
            callback?.onSuccess(false)
            return
        }

        val json = response.body()!!
        val realm = defaultRealm()

        try {

            var isModified = false

            // A missing or null "data" leaves isModified false, so the screen keeps its current
            // state.
            json.objNull("data")?.let { data ->
                isModified = true

                realm.beginTransaction()

                try {

                    val newItem = ArtistShopItem()
                    newItem.parse(data, artistId)

                    // Keep the stored sort order when the response has none
                    if (newItem.sortOrder == 0) {
                        realm.where<ArtistShopItem>().equalTo("id", newItem.id).findFirst()?.let { currentItem ->
                            newItem.sortOrder = currentItem.sortOrder
                        }
                    }

                    realm.insertOrUpdate(newItem)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                realm.commitTransaction()
            }
            callback?.onSuccess(isModified)
        } catch (e: JSONException) {
            e.printStackTrace()
            callback?.onFailure()
        } finally {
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
