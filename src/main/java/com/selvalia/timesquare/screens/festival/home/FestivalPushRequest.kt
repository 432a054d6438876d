package com.selvalia.timesquare.screens.festival.home

import com.selvalia.timesquare.models.realm.festival.Festival
import com.selvalia.timesquare.networking.RequestManager
import com.selvalia.timesquare.networking.requests.BaseRequest
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Response

/**
 * Subscribes to (true) or unsubscribes from (false) the festival's push messages. The body posted
 * is {"push": subscribeForPush}; the answer's body is ignored.
 */
class FestivalPushRequest(requestManager: RequestManager, festival: Festival, subscribeForPush: Boolean,
						  private val callbackSuccess: () -> Unit = {}, private val callbackFailure: () -> Unit = {}) : BaseRequest<JSONObject>(requestManager) {

	init {
		createRequest(requestManager.api.postFestivalPush(festival.id, JSONObject().put("push", subscribeForPush)))
	}

	override fun handleSuccess(call: Call<JSONObject>, response: Response<JSONObject>) {
		callbackSuccess()
	}

	override fun handleOnFailure(call: Call<JSONObject>, t: Throwable) {
		callbackFailure()
	}
}
