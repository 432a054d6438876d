/*
 * Fetches search results for a text query and turns the JSON reply into search items passed to a
 * callback. The request is created in the constructor. The callback field is read only when a
 * result is handled. Parsed items go to onSuccess. Transport failures and a missing data array go
 * to onFailure.
 */
package com.selvalia.timesquare.screens.search

import com.selvalia.timesquare.models.SearchItem
import com.selvalia.timesquare.networking.RequestManager
import com.selvalia.timesquare.networking.requests.BaseRequest
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Response

class SearchItemRequest(requestManager: RequestManager, searchString: String): BaseRequest<JSONObject>(requestManager) {
    var callback: Callback? = null

    init {
        createRequest(requestManager.api.getSearchItems(searchString))
    }

    override fun handleUnsuccessful(call: Call<JSONObject>, response: Response<JSONObject>): Boolean = false

    override fun handleSuccess(call: Call<JSONObject>, response: Response<JSONObject>) {
        // An empty body counts as success with no items. The elvis chain yields Unit when no
        // callback is set.
        val data = response.body() ?: return callback?.onSuccess(arrayListOf()) ?: Unit

        try {
            val jsonArray = data.getJSONArray("data")
            val allSearchItems = arrayListOf<SearchItem>()

            (0 until jsonArray.length()).forEach { index ->
                jsonArray.optJSONObject(index)?.let {
                    // Each entry is parsed in its own try, so one malformed item is logged and
                    // skipped while the rest are kept. Non-object entries are already dropped by
                    // optJSONObject.
                    try {
                        allSearchItems.add(SearchItem().apply {
                            parse(it)
                        })
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }

            callback?.onSuccess(allSearchItems)
        } catch (e: JSONException) {
            // Reached when the top-level "data" array is missing or not an array.
            e.printStackTrace()
            callback?.onFailure()
        }
    }

    override fun handleOnFailure(call: Call<JSONObject>, t: Throwable) {
        callback?.onFailure()
    }

    interface Callback {
        fun onSuccess(allSearchItems: ArrayList<SearchItem>)
        fun onFailure()
    }
}
