/*
 * Fetches one festival artist with a not-modified check and stores it in Realm. The base request
 * receives two modified keys, the artist's own key and the festival's key as a fallback, plus
 * useBackup. handleSuccess lets the base class act first and reports onSuccess(false) for a
 * not-modified answer. Otherwise it writes the parsed artist in a single transaction.
 */
package com.selvalia.timesquare.screens.festival.artists

import com.selvalia.timesquare.extensions.defaultRealm
import com.selvalia.timesquare.models.realm.Modified
import com.selvalia.timesquare.models.realm.festival.FestivalArtist
import com.selvalia.timesquare.networking.RequestManager
import com.selvalia.timesquare.networking.requests.NotModifiedRequestWithFallback
import nl.selvalia.selvalia_extensions.objNull
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Response

/**
 * Fetches one artist of a festival. The festival's dashboard brings the artists along, so its key
 * is the fallback.
 */
class FestivalArtistItemRequest(requestManager: RequestManager, val festivalId: Long, artistId: Long, useBackup: Boolean)
	: NotModifiedRequestWithFallback<JSONObject>(
	Modified.FESTIVAL_ARTIST_DETAIL(festivalId, artistId),
	Modified.FESTIVAL(festivalId),
	useBackup,
	requestManager
) {

	interface Callback {
		fun onSuccess(isChanged: Boolean)
		fun onFailure()
	}

	private var callback: Callback? = null

	fun setCallback(callback: Callback) {
		this.callback = callback
	}

	init {
		// modifiedSince comes from the base class and is sent along with the festival and artist
		// ids.
		createRequest(requestManager.api.getFestivalArtistItem(modifiedSince, festivalId, artistId))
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
			data?.let {
				realm.beginTransaction()
				try {
					val festivalArtist = FestivalArtist()
					// A parse failure is caught here, so the empty transaction still commits and
					// onSuccess(true) is reported with nothing stored.
					festivalArtist.parse(it, festivalId)
					realm.insertOrUpdate(festivalArtist)
				} catch (e: JSONException) {
					e.printStackTrace()
				}
				realm.commitTransaction()
			}
			// Reports true only when the body held a data object. A body without one reports
			// success with no change.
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
