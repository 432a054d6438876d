package com.selvalia.timesquare.models.realm

import io.realm.Realm
import io.realm.RealmList
import org.json.JSONArray
import org.json.JSONObject

/**
 * Runs the block in a write transaction, opening (and committing) one only when the caller has
 * none, so model helpers work both inside and outside a transaction.
 */
internal inline fun <T> Realm.inTransaction(block: () -> T): T {
	val transactionOutside = !isInTransaction
	if (transactionOutside) beginTransaction()
	val result = block()
	if (transactionOutside) commitTransaction()
	return result
}

/**
 * The numbers of the JSON array under key; a missing array gives an empty list.
 */
internal fun JSONObject.longList(key: String): RealmList<Long> {
	val list = RealmList<Long>()
	optJSONArray(key)?.let { array -> for (i in 0 until array.length()) list.add(array.optLong(i)) }
	return list
}

/**
 * The JSON array under key as a string, to be stored and parsed again on read; "[]" when missing.
 */
internal fun JSONObject.arrayString(key: String): String = (optJSONArray(key) ?: JSONArray()).toString()

/**
 * Parses each object of the array; items that fail to parse are skipped, a missing array gives an
 * empty list.
 */
internal fun <T> JSONArray?.mapObjects(parse: (JSONObject) -> T): List<T> {
	if (this == null) return listOf()
	return (0 until length()).mapNotNull { index ->
		optJSONObject(index)?.let { try { parse(it) } catch (e: Exception) { null } }
	}
}

/**
 * Parses each object of a stored JSON array string, as mapObjects.
 */
internal fun <T> String.parseArray(parse: (JSONObject) -> T): List<T> =
	(try { JSONArray(this) } catch (e: Exception) { null }).mapObjects(parse)
