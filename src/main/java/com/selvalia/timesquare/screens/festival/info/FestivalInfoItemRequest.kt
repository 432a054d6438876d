/*
 * Fetches one festival info item with a modified-since date and stores it in the realm. A
 * not-modified answer reports false, and so does a body without data. A body with data reports
 * true even when the item was not written, so the caller has to read the realm to see what is
 * stored. Only a JSONException outside the item parse, or a failed call, reports failure.
 */
package com.selvalia.timesquare.screens.festival.info

import com.selvalia.timesquare.extensions.defaultRealm
import com.selvalia.timesquare.models.realm.Modified
import com.selvalia.timesquare.models.realm.festival.Festival
import com.selvalia.timesquare.models.realm.festival.FestivalInfo
import com.selvalia.timesquare.networking.RequestManager
import com.selvalia.timesquare.networking.requests.NotModifiedRequestWithFallback
import nl.selvalia.selvalia_extensions.objNull
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Response

/**
 * Fetches one info item: {"data": { ... }}, with the festival's info list key as fallback.
 */
class FestivalInfoItemRequest(requestManager: RequestManager, val festival: Festival, festivalInfoId: Long, useBackup: Boolean)
	: NotModifiedRequestWithFallback<JSONObject>(Modified.FESTIVAL_INFO_DETAIL(festival.id, festivalInfoId), Modified.FESTIVAL_INFO(festival.id), useBackup, requestManager) {

	interface Callback {
		fun onSuccess(isModified: Boolean)
		fun onFailure()
	}

	var callback: Callback? = null

	init {
		createRequest(requestManager.api.getFestivalInfoItem(modifiedSince, festival.id, festivalInfoId))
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
			val data = json.objNull("data")
			if (data != null) {
				realm.beginTransaction()
				try {
					val festivalInfo = FestivalInfo()
					festivalInfo.parse(data)
					// Items with an invalid screen type are not written, and the transaction still
					// commits with nothing in it.
					if (festivalInfo.hasValidScreenType()) {
						festivalInfo.festivalId = festival.id
						realm.insertOrUpdate(festivalInfo)
					}
				} catch (e: JSONException) {
					e.printStackTrace()
				}
				realm.commitTransaction()
			}
			callback?.onSuccess(data != null)
		} catch (e: JSONException) {
			e.printStackTrace()
			callback?.onFailure()
		} finally {
			// The realm opened here is closed in every case, whether the answer succeeds or fails;
			// the screen reads the item through its own realm.
			realm.close()
		}
	}

	override fun handleOnFailure(call: Call<JSONObject>, t: Throwable) {
		callback?.onFailure()
	}
}
