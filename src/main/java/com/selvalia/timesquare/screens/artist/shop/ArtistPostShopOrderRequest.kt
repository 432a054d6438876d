/*
 * Posts a shop order for an artist as soon as it is constructed: init builds the call from the
 * artist id and JSON body, then enqueues it. The response body is ignored, and the outcome only
 * triggers the success or failure callback, both of which default to doing nothing.
 */
package com.selvalia.timesquare.screens.artist.shop

import com.selvalia.timesquare.networking.RequestManager
import com.selvalia.timesquare.networking.requests.BaseRequest

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Response

class ArtistPostShopOrderRequest(
        artistId: Long,
        jsonObject: JSONObject,
        private val callbackSuccess: () -> Unit = {},
        private val callbackFailure: () -> Unit = {}
) : BaseRequest<JSONObject>(RequestManager.instance) {

    init {
        this.createRequest(requestManager.api.postArtistShopOrder(artistId, jsonObject))

        enqueue()
    }

    override fun handleSuccess(call: Call<JSONObject>, response: Response<JSONObject>) {
        callbackSuccess()
    }

    override fun handleOnFailure(call: Call<JSONObject>, t: Throwable) {
        callbackFailure()
    }
}
