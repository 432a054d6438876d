package com.selvalia.timesquare.networking.requests

import com.selvalia.timesquare.networking.RequestManager
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Response

/**
 * Sends a trial code. The answer's body goes to onSuccess, an HTTP error's status code to onError,
 * and a network failure to onFailure.
 */
class AddTrialRequest(
	requestManager: RequestManager,
	code: String,
	private val onSuccess: (JSONObject) -> Unit,
	private val onFailure: () -> Unit,
	private val onError: (Int) -> Unit
) : BaseRequest<JSONObject>(requestManager) {

	init {
		createRequest(requestManager.api.postTrialCode(JSONObject().put("code", code)))
	}

	override fun handleSuccess(call: Call<JSONObject>, response: Response<JSONObject>) {
		onSuccess(response.body() ?: JSONObject())
	}

	override fun handleUnsuccessful(call: Call<JSONObject>, response: Response<JSONObject>): Boolean {
		onError(response.code())
		return true
	}

	override fun handleOnFailure(call: Call<JSONObject>, t: Throwable) {
		onFailure()
	}
}
