/*
 * Sends the favorite ids to the server in one POST built at construction, then copies the returned
 * display fields onto Favorite rows already stored in Realm. handleSuccess opens a Realm, writes
 * all three types inside a single transaction and closes the Realm in finally. A JSONException
 * anywhere rolls the transaction back and reports onFailure instead of onSuccess. A response
 * without a data object still counts as success, with nothing written.
 */
package com.selvalia.timesquare.screens.dashboard

import com.selvalia.timesquare.extensions.cancelIfTransaction
import com.selvalia.timesquare.extensions.defaultRealm
import com.selvalia.timesquare.models.realm.Favorite
import com.selvalia.timesquare.networking.RequestManager
import com.selvalia.timesquare.networking.requests.BaseRequest
import io.realm.Realm
import nl.selvalia.selvalia_extensions.arrayNull
import nl.selvalia.selvalia_extensions.objNull
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Response

/**
 * Posts the favorite ids per type, {"festivals": [..], "venues": [..], "artists": [..]}, and stores
 * the title, subtitle and imageUrl of the items the answer holds, in the same shape:
 * {"data": {"festivals": [{"id", "title", "subtitle", "imageUrl"}], ...}}.
 */
class FavoriteRequest(
	requestManager: RequestManager,
	festivalIds: List<Long>,
	venueIds: List<Long>,
	artistIds: List<Long>,
	private val onSuccess: () -> Unit,
	private val onFailure: () -> Unit
) : BaseRequest<JSONObject>(requestManager) {

	init {
		val body = JSONObject()
			.put("festivals", JSONArray(festivalIds))
			.put("venues", JSONArray(venueIds))
			.put("artists", JSONArray(artistIds))
		createRequest(requestManager.api.postFavorites(body))
	}

	override fun handleSuccess(call: Call<JSONObject>, response: Response<JSONObject>) {
		val data = response.body()?.objNull("data")
		val realm = defaultRealm()
		try {
			if (data != null) {
				realm.beginTransaction()
				updateFavorites(realm, Favorite.FESTIVAL, data.arrayNull("festivals"))
				updateFavorites(realm, Favorite.VENUE, data.arrayNull("venues"))
				updateFavorites(realm, Favorite.ARTIST, data.arrayNull("artists"))
				realm.commitTransaction()
			}
			onSuccess()
		} catch (e: JSONException) {
			e.printStackTrace()
			realm.cancelIfTransaction()
			onFailure()
		} finally {
			realm.close()
		}
	}

	private fun updateFavorites(realm: Realm, objectType: Int, items: JSONArray?) {
		if (items == null) return
		for (i in 0 until items.length()) {
			// Entries that are not objects are skipped. An entry without an "id" makes getLong
			// throw a JSONException, which aborts the whole transaction in handleSuccess.
			val item = items.optJSONObject(i) ?: continue
			// Only favorites that already exist are updated. An id that the server returns with no
			// matching row is skipped and never inserted.
			val favorite = realm.where(Favorite::class.java)
				.equalTo("objectType", objectType)
				.equalTo("objectId", item.getLong("id"))
				.findFirst() ?: continue
			// optString returns an empty string for a missing key, so an absent field clears the
			// stored value.
			favorite.title = item.optString("title")
			favorite.subtitle = item.optString("subtitle")
			favorite.imageUrl = item.optString("imageUrl")
		}
	}

	override fun handleOnFailure(call: Call<JSONObject>, t: Throwable) {
		onFailure()
	}
}
