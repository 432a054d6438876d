/*
 * Sends one festival vote. The constructor builds the JSON body and the call at once, and
 * BaseRequest then routes the outcome to one of the three handlers. Each outcome reaches only the
 * nullable callback, so nothing is reported unless setCallback ran first.
 */
package com.selvalia.timesquare.screens.festival.vote

import com.selvalia.timesquare.R
import com.selvalia.timesquare.models.realm.festival.Festival
import com.selvalia.timesquare.networking.RequestManager
import com.selvalia.timesquare.networking.requests.BaseRequest
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Response

/**
 * Posts the three chosen artist ids, with the unique code when there is one:
 * {"code": "ABC123", "artistIds": [1, 2, 3]}. A refusal by the server (4xx) and a failed request
 * give different messages.
 */
class FestivalVoteNowRequest(
	requestManager: RequestManager,
	festival: Festival,
	code: String?,
	artistId1: Long,
	artistId2: Long,
	artistId3: Long
) : BaseRequest<JSONObject>(requestManager) {

	interface Callback {
		fun onSuccess()
		/**
		 * titleId and textId are string resource ids for the title and text of the message.
		 */
		fun onFailure(titleId: Int, textId: Int)
	}

	private var callback: Callback? = null

	fun setCallback(callback: Callback) {
		this.callback = callback
	}

	init {
		val body = JSONObject().put("artistIds", JSONArray().put(artistId1).put(artistId2).put(artistId3))
		// When code is null the body holds only artistIds.
		if (code != null) body.put("code", code)
		createRequest(requestManager.api.postFestivalVote(festival.id, body))
	}

	override fun handleSuccess(call: Call<JSONObject>, response: Response<JSONObject>) {
		callback?.onSuccess()
	}

	override fun handleUnsuccessful(call: Call<JSONObject>, response: Response<JSONObject>): Boolean {
		// For example, 404 reports the refused strings and returns true. A 500 returns false,
		// which hands it back to BaseRequest with no callback from here.
		if (response.code() !in 400..499) return false
		callback?.onFailure(R.string.votenow_refused_title, R.string.votenow_refused_text)
		return true
	}

	override fun handleOnFailure(call: Call<JSONObject>, t: Throwable) {
		callback?.onFailure(R.string.request_error_title, R.string.request_error)
	}
}
