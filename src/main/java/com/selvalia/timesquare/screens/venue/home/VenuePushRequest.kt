/*
 * Posts a push subscription flag for one venue as the JSON body {"push": true} or {"push": false}.
 * The outcome is reported through two callbacks, and both do nothing by default.
 */
package com.selvalia.timesquare.screens.venue.home

import com.selvalia.timesquare.models.realm.venue.Venue
import com.selvalia.timesquare.networking.RequestManager
import com.selvalia.timesquare.networking.requests.BaseRequest
import nl.selvalia.selvalia_extensions.addJson
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Response

class VenuePushRequest(requestManager: RequestManager, venue: Venue, subscribeForPush: Boolean,
                       private val callbackSuccess: () -> Unit = {}, private val callbackFailure: () -> Unit = {}) : BaseRequest<JSONObject>(requestManager) {

    init {
        createRequest(requestManager.api.postVenuePush(venue.id, JSONObject().apply { addJson("push" to subscribeForPush) }))
    }

    // Success is reported without reading the response body.
    override fun handleSuccess(call: Call<JSONObject>, response: Response<JSONObject>) { callbackSuccess() }

    override fun handleOnFailure(call: Call<JSONObject>, t: Throwable) {
        callbackFailure()
    }
}
