/*
 * Fetches the venue list with a conditional request and mirrors it into the local Realm store. The
 * init block builds the call from modifiedSince, which comes from the NotModifiedRequest base. A
 * not-modified reply reports success with no change. Otherwise each entry under "data" is parsed
 * and upserted, and removeUnused receives the parsed ids, all inside one transaction. The single
 * callback then hears success with a modified flag, or failure.
 */
package com.selvalia.timesquare.screens.dashboard

import com.selvalia.timesquare.extensions.defaultRealm
import com.selvalia.timesquare.extensions.removeUnused
import com.selvalia.timesquare.models.realm.venue.DashboardVenue
import com.selvalia.timesquare.networking.RequestManager
import com.selvalia.timesquare.networking.requests.NotModifiedRequest
import nl.selvalia.selvalia_extensions.arrayNull
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Response
import java.util.ArrayList

class VenueListRequest constructor(requestManager: RequestManager) : NotModifiedRequest<JSONObject>("venues", requestManager) {

	var callback : Callback? = null

	init
	{
		createRequest(requestManager.api.getVenues(modifiedSince))
	}

	override fun handleSuccess(call: Call<JSONObject>, response: Response<JSONObject>) {
		super.handleSuccess(call, response)

		if (isNotModified(response))
		{
			callback?.onSuccess(false)
			return
		}

		val json = response.body()!!

		val realm = defaultRealm()
		try
		{
			val jsonArray = json.arrayNull("data")

			if (jsonArray != null)
			{
				val ids = ArrayList<Long>()

				// The upserts and the removeUnused pass share one transaction, so the store
				// changes in a single commit.
				realm.beginTransaction()
				for (i in 0 until jsonArray.length())
				{
					// Entries that are not objects are skipped. A venue whose parse throws is
					// logged and its id is not added, so it is not among the ids passed to
					// removeUnused.
					val jsonObject = jsonArray.optJSONObject(i) ?: continue
					try
					{
						val venue = DashboardVenue()
						venue.parse(jsonObject)
						realm.insertOrUpdate(venue)

						ids.add(venue.id)
					}
					catch (e: JSONException)
					{
						e.printStackTrace()
					}
				}
				realm.where(DashboardVenue::class.java).removeUnused(*ids.toTypedArray())
				realm.commitTransaction()
			}
			// A reply without a "data" array still counts as success, with isModified false, and
			// leaves the store untouched.
			callback?.onSuccess(jsonArray != null)
		}
		catch (e: JSONException)
		{
			e.printStackTrace()
			callback?.onFailure()
		}
		finally
		{
			realm.close()
		}
	}

	override fun handleOnFailure(call: Call<JSONObject>, t: Throwable) {
		callback?.onFailure()
	}

	interface Callback {

		fun onSuccess(isModified : Boolean)
		fun onFailure()
	}
}
