/*
 * Fetches the dashboard through Api.getDashboard, sending the date stored under "dashboard". A 200
 * or 304 answer reaches handleSuccess, where super stores the Last-Modified header first. A 304
 * reports onSuccess(false). Otherwise the festival, venue and artist lists are rebuilt and the
 * app-info pages replaced in one Realm transaction, then onSuccess(true) is reported; a
 * JSONException reports onFailure instead.
 */
package com.selvalia.timesquare.screens.dashboard

import com.selvalia.timesquare.extensions.cancelIfTransaction
import com.selvalia.timesquare.extensions.defaultRealm
import com.selvalia.timesquare.extensions.obtainDashboard
import com.selvalia.timesquare.models.realm.AppInfoPage
import com.selvalia.timesquare.models.realm.artist.DashboardArtist
import com.selvalia.timesquare.models.realm.festival.DashboardFestival
import com.selvalia.timesquare.models.realm.venue.DashboardVenue
import com.selvalia.timesquare.networking.RequestManager
import com.selvalia.timesquare.networking.requests.NotModifiedRequest
import nl.selvalia.selvalia_extensions.arrayNull
import nl.selvalia.selvalia_extensions.obj
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Response

/**
 * Fetches the dashboard: {"data": {"showVenues", "festivals", "venues", "artists", "appInfo"}}. The
 * one Dashboard row is updated in place, so listeners on it stay attached.
 */
class DashboardRequest(requestManager: RequestManager) : NotModifiedRequest<JSONObject>("dashboard", requestManager) {

	interface Callback {
		fun onSuccess(isModified: Boolean)
		fun onFailure()
	}

	/**
	 * Set it before enqueue, since the handlers read it when the answer arrives. With null,
	 * results are dropped silently.
	 */
	var callback: Callback? = null

	init {
		createRequest(requestManager.api.getDashboard(modifiedSince))
	}

	override fun handleSuccess(call: Call<JSONObject>, response: Response<JSONObject>) {
		super.handleSuccess(call, response)
		if (isNotModified(response)) {
			callback?.onSuccess(false)
			return
		}

		// A 2xx answer passed through the JSONObject converter, so the body is present here.
		val json = response.body()!!
		val realm = defaultRealm()
		try {
			val data = json.obj("data")
			realm.beginTransaction()
			val dashboard = realm.obtainDashboard()
			dashboard.showVenues = data.optBoolean("showVenues")

			// Clearing removes only the list links. copyToRealmOrUpdate then upserts each festival
			// by primary key, and festivals that are no longer listed stay stored but unlinked.
			dashboard.dashboardFestivalsArray.clear()
			data.arrayNull("festivals").forEachObject {
				dashboard.dashboardFestivalsArray.add(realm.copyToRealmOrUpdate(DashboardFestival().apply { parse(it) }))
			}
			dashboard.venuesArray.clear()
			data.arrayNull("venues").forEachObject {
				dashboard.venuesArray.add(realm.copyToRealmOrUpdate(DashboardVenue().apply { parse(it) }))
			}
			dashboard.artistsArray.clear()
			data.arrayNull("artists").forEachObject {
				dashboard.artistsArray.add(realm.copyToRealmOrUpdate(DashboardArtist().apply { parse(it) }))
			}
			// The pages belong to the dashboard alone, so the old ones are dropped.
			realm.where(AppInfoPage::class.java).findAll().deleteAllFromRealm()
			data.arrayNull("appInfo").forEachObject {
				// Deleting the old pages also removed them from appInfoPages, so plain copyToRealm
				// adds the new ones to an empty list.
				dashboard.appInfoPages.add(realm.copyToRealm(AppInfoPage().apply { parse(it) }))
			}
			realm.commitTransaction()
			callback?.onSuccess(true)
		} catch (e: JSONException) {
			e.printStackTrace()
			realm.cancelIfTransaction()
			callback?.onFailure()
		} finally {
			// Runs after both commit and failure, so the Realm opened above is always closed.
			realm.close()
		}
	}

	/**
	 * Network errors and non-2xx answers other than 304 both end here.
	 */
	override fun handleOnFailure(call: Call<JSONObject>, t: Throwable) {
		callback?.onFailure()
	}

	/**
	 * Runs action on each object of the array; an object that fails to parse is skipped.
	 */
	private inline fun JSONArray?.forEachObject(action: (JSONObject) -> Unit) {
		// Example: for [{"id":1}, "x", {bad}], the first object is added, "x" is skipped as a
		// non-object, and a JSONException from the bad one is logged while the loop goes on.
		if (this == null) return
		for (i in 0 until length()) {
			val item = optJSONObject(i) ?: continue
			try {
				action(item)
			} catch (e: JSONException) {
				e.printStackTrace()
			}
		}
	}
}
