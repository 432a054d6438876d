/*
 * Fetches a festival's vote results and turns the data array into Result objects in the order the
 * server sends them. Results go to the public callback field, which has to be set before the
 * answer arrives.
 */
package com.selvalia.timesquare.screens.festival.vote

import com.selvalia.timesquare.models.realm.festival.Festival
import com.selvalia.timesquare.networking.RequestManager
import com.selvalia.timesquare.networking.requests.BaseRequest
import nl.selvalia.selvalia_extensions.arrayNull
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Response

/**
 * Fetches the festival's vote results: {"data": [{"artistId": 1, "votes": 12}, ...]}, in the
 * server's order.
 */
class FestivalVoteResultsRequest(requestManager: RequestManager, festival: Festival) : BaseRequest<JSONObject>(requestManager) {

	class Result(val artistId: Long, val votes: Int)

	interface Callback {
		fun onSuccess(results: List<Result>)
		fun onFailure()
	}

	var callback: Callback? = null

	init {
		createRequest(requestManager.api.getFestivalVoteResults(festival.id))
	}

	override fun handleSuccess(call: Call<JSONObject>, response: Response<JSONObject>) {
		// A missing body or a null array gives an empty list, which is still reported as a
		// success.
		val data = response.body()?.arrayNull("data")
		val results = arrayListOf<Result>()
		if (data != null) {
			for (i in 0 until data.length()) {
				// Entries that are not objects are skipped. optLong and optInt give 0 for missing
				// fields, so {"artistId": 5} becomes a result with 0 votes.
				val resultJson = data.optJSONObject(i) ?: continue
				results.add(Result(resultJson.optLong("artistId"), resultJson.optInt("votes")))
			}
		}
		callback?.onSuccess(results)
	}

	/**
	 * Only a failed call reaches onFailure. This class overrides no handler for error statuses.
	 */
	override fun handleOnFailure(call: Call<JSONObject>, t: Throwable) {
		callback?.onFailure()
	}
}
