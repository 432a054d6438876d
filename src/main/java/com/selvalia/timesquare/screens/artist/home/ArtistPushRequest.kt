/*
 * Tells the backend whether to send push notifications for one artist. The request is built at
 * construction from the artist id and a JSON body. BaseRequest carries out the call and dispatches
 * to the two overrides. Both overrides only forward to the callbacks, which default to doing
 * nothing, and the response body is never read.
 */
package com.selvalia.timesquare.screens.artist.home

import com.selvalia.timesquare.models.realm.artist.Artist
import com.selvalia.timesquare.networking.RequestManager
import com.selvalia.timesquare.networking.requests.BaseRequest

import nl.selvalia.selvalia_extensions.addJson

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Response

class ArtistPushRequest(requestManager: RequestManager, artist: Artist, subscribeForPush: Boolean,
                        private val callbackSuccess: () -> Unit = {},
                        private val callbackFailure: () -> Unit = {}) : BaseRequest<JSONObject>(requestManager) {
    init {
        // For example, subscribeForPush = true sends the body {"push": true}.
        createRequest(requestManager.api.postArtistPush(artist.id, JSONObject().apply { addJson("push" to subscribeForPush) }))
    }

    override fun handleSuccess(call: Call<JSONObject>, response: Response<JSONObject>) {
        callbackSuccess()
    }

    override fun handleOnFailure(call: Call<JSONObject>, t: Throwable) {
        callbackFailure()
    }

}
