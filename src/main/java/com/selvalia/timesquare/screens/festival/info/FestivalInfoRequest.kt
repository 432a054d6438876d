/*
 * Fetches the festival's info list with a modified-since date, writes each valid item and reports
 * through Callback whether anything may have changed. Before it looks at the answer, it always
 * deletes the stored dates whose keys contain this request's key followed by an underscore, in a
 * separate transaction. A body with a data array is stored in one transaction and reported as
 * true. A missing array changes nothing and reports false. A JSONException outside the per-item
 * parse reports failure.
 */
package com.selvalia.timesquare.screens.festival.info

import com.selvalia.timesquare.extensions.defaultRealm
import com.selvalia.timesquare.extensions.removeUnused
import com.selvalia.timesquare.models.realm.Modified
import com.selvalia.timesquare.models.realm.festival.Festival
import com.selvalia.timesquare.models.realm.festival.FestivalInfo
import com.selvalia.timesquare.networking.RequestManager
import com.selvalia.timesquare.networking.requests.NotModifiedRequest
import nl.selvalia.selvalia_extensions.arrayNull
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Response

/**
 * Fetches the festival's info list: {"data": [ ... ]}. Items missing from the answer are removed.
 */
class FestivalInfoRequest(requestManager: RequestManager, val festival: Festival) : NotModifiedRequest<JSONObject>(Modified.FESTIVAL_INFO(festival.id), requestManager) {

	interface Callback {
		fun onSuccess(isModified: Boolean)
		fun onFailure()
	}

	var callback: Callback? = null

	init {
		createRequest(requestManager.api.getFestivalInfo(modifiedSince, festival.id))
	}

	override fun handleSuccess(call: Call<JSONObject>, response: Response<JSONObject>) {
		super.handleSuccess(call, response)

		// The stored dates of the info items are dropped, so each item is fetched again.
		defaultRealm().use {
			it.beginTransaction()
			// This runs before the not-modified check, so even an unmodified list clears them.
			// contains matches modifiedKey plus an underscore anywhere in a key.
			it.where(Modified::class.java).contains("key", "${modifiedKey}_").findAll().deleteAllFromRealm()
			it.commitTransaction()
		}

		if (isNotModified(response)) {
			callback?.onSuccess(false)
			return
		}

		val json = response.body()!!
		val realm = defaultRealm()
		try {
			val data = json.arrayNull("data")
			if (data != null) {
				val ids = arrayListOf<Long>()
				realm.beginTransaction()
				for (index in 0 until data.length()) {
					// Entries that are not objects are skipped, and a parse error skips only that
					// item. ids collects only the items that were stored, so an item with an
					// invalid type or bad JSON is treated like one missing from the answer.
					val infoJson = data.optJSONObject(index) ?: continue
					try {
						val festivalInfo = FestivalInfo()
						festivalInfo.parse(infoJson)
						festivalInfo.festivalId = festival.id
						if (festivalInfo.hasValidScreenType()) {
							realm.insertOrUpdate(festivalInfo)
							ids.add(festivalInfo.id)
						}
					} catch (e: JSONException) {
						e.printStackTrace()
					}
				}
				// The query limits the removal to this festival's items. An empty array leaves ids
				// empty.
				realm.where(FestivalInfo::class.java).equalTo("festivalId", festival.id).removeUnused(ids.toTypedArray())
				realm.commitTransaction()
			}
			callback?.onSuccess(data != null)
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
}
