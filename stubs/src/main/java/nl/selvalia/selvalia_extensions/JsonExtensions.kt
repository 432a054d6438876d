// Stand-in for the JSON helpers of nl.selvalia.selvalia_extensions, written from the app's callers.
// obj/array throw a JSONException for a missing key; the *Null forms return null instead.
package nl.selvalia.selvalia_extensions

import org.json.JSONArray
import org.json.JSONObject

fun JSONObject.obj(key: String): JSONObject = getJSONObject(key)

fun JSONObject.array(key: String): JSONArray = getJSONArray(key)

fun JSONObject.objNull(key: String): JSONObject? = optJSONObject(key)

fun JSONObject.arrayNull(key: String): JSONArray? = optJSONArray(key)

fun JSONObject.stringNull(key: String): String? = if (isNull(key)) null else optString(key)

fun JSONObject.addJson(pair: Pair<String, Any?>): JSONObject = put(pair.first, pair.second)

fun jsonObject(vararg pairs: Pair<String, Any?>): JSONObject = JSONObject().apply { pairs.forEach { addJson(it) } }
