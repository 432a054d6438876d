/*
 * Loads a festival's design with a conditional request and writes it to Realm. On a not-modified
 * reply the callback gets onSuccess(false) and nothing is written. Otherwise the design row and
 * all parsable fonts are written in one transaction, and onSuccess(true) follows the commit. A
 * JSON error outside a single font cancels the transaction and reports onFailure, as does a
 * network failure. The callback must be set before the reply arrives; while it is null, results
 * are not reported.
 */
package com.selvalia.timesquare.screens.festival.tabbar

import com.selvalia.timesquare.extensions.cancelIfTransaction
import com.selvalia.timesquare.extensions.defaultRealm
import com.selvalia.timesquare.models.realm.Modified
import com.selvalia.timesquare.models.realm.festival.FestivalDesign
import com.selvalia.timesquare.models.realm.festival.FestivalDesignFont
import com.selvalia.timesquare.networking.RequestManager
import com.selvalia.timesquare.networking.requests.NotModifiedRequest
import nl.selvalia.selvalia_extensions.arrayNull
import nl.selvalia.selvalia_extensions.obj
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Response

/**
 * Fetches the festival's design: {"data": {<design fields>, "fonts": [<font>, ...]}}, and stores a
 * FestivalDesign row for the festival and a FestivalDesignFont row per font.
 */
class FestivalDesignRequest(requestManager: RequestManager, private val festivalId: Long) : NotModifiedRequest<JSONObject>(Modified.FESTIVAL_DESIGN(festivalId), requestManager) {

	interface Callback {
		fun onFailure()
		fun onSuccess(isModified: Boolean)
	}

	private var callback: Callback? = null

	fun setCallback(callback: Callback) {
		this.callback = callback
	}

	init {
		// The call is created in init, with modifiedSince taken from the base request for this
		// festival's Modified key.
		createRequest(requestManager.api.getFestivalDesign(modifiedSince, festivalId))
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
			val data = json.obj("data")
			realm.beginTransaction()
			val festivalDesign = FestivalDesign()
			festivalDesign.parse(data)
			// This is set after parse, so the id given to the constructor wins over anything parse
			// may set.
			festivalDesign.festivalId = festivalId
			realm.insertOrUpdate(festivalDesign)

			val fonts = data.arrayNull("fonts")
			if (fonts != null) {
				for (i in 0 until fonts.length()) {
					val fontJson = fonts.optJSONObject(i) ?: continue
					// A font that fails to parse is logged and skipped instead of failing the
					// request, so the design and the other fonts still commit. Entries that are
					// not objects are skipped one line above.
					try {
						val font = FestivalDesignFont()
						font.parse(fontJson)
						realm.insertOrUpdate(font)
					} catch (e: JSONException) {
						e.printStackTrace()
					}
				}
			}
			realm.commitTransaction()
			callback?.onSuccess(true)
		} catch (e: JSONException) {
			e.printStackTrace()
			// obj("data") can throw before beginTransaction has run, which is why the cancel
			// depends on a transaction being open.
			realm.cancelIfTransaction()
			callback?.onFailure()
		} finally {
			// The Realm instance is closed on every path, whether the write committed or was
			// cancelled.
			realm.close()
		}
	}

	override fun handleOnFailure(call: Call<JSONObject>, t: Throwable) {
		callback?.onFailure()
	}
}
