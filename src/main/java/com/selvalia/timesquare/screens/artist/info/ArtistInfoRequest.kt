/*
 * Refreshes the whole list of info items for one artist. On any successful response it first
 * deletes stored Modified records whose key contains this request's modifiedKey followed by an
 * underscore. A not-modified response then ends with onSuccess(false). Otherwise each element of
 * the "data" array is parsed, and items with a valid screen type are inserted. The artist's
 * ArtistInfo query is then passed the ids that were saved, and the inserts and that call are
 * committed in one transaction.
 */
package com.selvalia.timesquare.screens.artist.info

import com.selvalia.timesquare.extensions.defaultRealm
import com.selvalia.timesquare.extensions.removeUnused
import com.selvalia.timesquare.models.realm.Modified
import com.selvalia.timesquare.models.realm.artist.Artist
import com.selvalia.timesquare.models.realm.artist.ArtistInfo
import com.selvalia.timesquare.networking.RequestManager
import com.selvalia.timesquare.networking.requests.NotModifiedRequest
import nl.selvalia.selvalia_extensions.arrayNull
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Response

class ArtistInfoRequest(requestManager: RequestManager, val artist: Artist) : NotModifiedRequest<JSONObject>(
	Modified.ARTIST_INFO(artist.id),
	requestManager
) {

	interface Callback {
		fun onSuccess(isModified: Boolean)
		fun onFailure()
	}

	var callback: Callback? = null

	init {
		createRequest(requestManager.api.getArtistInfo(modifiedSince, artist.id))
	}

	override fun handleSuccess(call: Call<JSONObject>, response: Response<JSONObject>) {
		super.handleSuccess(call, response)

		// This cleanup runs before the not-modified check, so it happens even when nothing new
		// arrives. use closes this Realm instance even if the deletion throws.
		defaultRealm().use {
			it.beginTransaction()
			// Drop the stored modified dates of this artist's info detail items
			it.where(Modified::class.java)
				.contains("key", "${modifiedKey}_")
				.findAll().deleteAllFromRealm()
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

				// Ids of the items saved from this response. For example, if the array holds items
				// 1 and 3 and both are valid, removeUnused receives 1 and 3. With an empty array
				// it receives none.
				val inserted = mutableListOf<Long>()

				realm.beginTransaction()
				(0 until data.length()).forEach { index ->
					data.optJSONObject(index)?.let { artistInfoJson ->
						try {
							val artistInfo = ArtistInfo()
							artistInfo.parse(artistInfoJson)
							artistInfo.artistId = artist.id

							if (artistInfo.hasValidScreenType()) {
								realm.insertOrUpdate(artistInfo)
								inserted.add(artistInfo.id)
							}
						} catch (e: JSONException) {
							// A malformed element is logged and skipped; the loop and the
							// transaction carry on.
							e.printStackTrace()
						}
					}
				}

				// Runs inside the same transaction as the inserts, so both are committed together.
				realm.where(ArtistInfo::class.java)
					.equalTo("artistId", artist.id)
					.removeUnused(*inserted.toTypedArray())

				realm.commitTransaction()
			}

			// Reports true whenever a "data" array was present, even an empty one.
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
