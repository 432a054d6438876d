/*
 * Fetches one info item for an artist and stores it in Realm, reporting the outcome through an
 * optional Callback. The constructor builds the API call at once from modifiedSince, the artist id
 * and the item id. handleSuccess either reports a not-modified response as onSuccess(false), or
 * parses the "data" object into an ArtistInfo and saves it only when its screen type is valid.
 * Network failures go straight to onFailure.
 */
package com.selvalia.timesquare.screens.artist.info

import com.selvalia.timesquare.extensions.defaultRealm
import com.selvalia.timesquare.models.realm.Modified
import com.selvalia.timesquare.models.realm.artist.Artist
import com.selvalia.timesquare.models.realm.artist.ArtistInfo
import com.selvalia.timesquare.networking.RequestManager
import com.selvalia.timesquare.networking.requests.NotModifiedRequestWithFallback
import nl.selvalia.selvalia_extensions.objNull
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Response

class ArtistInfoItemRequest(
	requestManager: RequestManager,
	val artist: Artist,
	artistInfoId: Long,
	useBackup: Boolean
) : NotModifiedRequestWithFallback<JSONObject>(
	Modified.ARTIST_INFO_DETAIL(artist.id, artistInfoId),
	Modified.ARTIST_INFO(artist.id),
	useBackup,
	requestManager
) {

	interface Callback {
		fun onSuccess(isModified: Boolean)
		fun onFailure()
	}

	var callback: Callback? = null

	init {
		createRequest(requestManager.api.getArtistInfoItem(modifiedSince, artist.id, artistInfoId))
	}

	override fun handleSuccess(call: Call<JSONObject>, response: Response<JSONObject>) {
		super.handleSuccess(call, response)

		if (isNotModified(response)) {
			callback?.onSuccess(false)
			return
		}

		// A response that is not "not modified" is expected to carry a body here.
		val json = response.body()!!
		val realm = defaultRealm()

		try {
			val data = json.objNull("data")
			if (data != null) {
				realm.beginTransaction()
				// A JSONException from parsing the item is caught inside the transaction, so the
				// transaction still commits and the bad item is simply not saved.
				try {
					val artistInfo = ArtistInfo()
					artistInfo.parse(data)

					// artistId is set only on items that will be stored.
					if (artistInfo.hasValidScreenType()) {
						artistInfo.artistId = artist.id

						realm.insertOrUpdate(artistInfo)
					}
				} catch (e: JSONException) {
					e.printStackTrace()
				}
				realm.commitTransaction()
			}

			// isModified is true whenever "data" was present, even if the item was dropped for an
			// invalid screen type or failed to parse.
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
