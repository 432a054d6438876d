package com.selvalia.timesquare.networking.requests

import com.selvalia.timesquare.extensions.defaultRealm
import com.selvalia.timesquare.extensions.getModified
import com.selvalia.timesquare.models.realm.Modified
import com.selvalia.timesquare.networking.RequestManager
import retrofit2.Call
import retrofit2.Response

/**
 * Sends the date stored under modifiedKey as modifiedSince. A 304 answer reaches handleSuccess,
 * where isNotModified tells it apart; the Last-Modified header of an answer is stored under
 * modifiedKey.
 */
abstract class NotModifiedRequest<T>(var modifiedKey: String, requestManager: RequestManager) : BaseRequest<T>(requestManager) {

	var modifiedSince: String? = defaultRealm().use { it.getModified(modifiedKey) }
		protected set

	@get:JvmName("isResponseNotModified")
	val Response<*>.isNotModified: Boolean
		get() = code() == 304

	fun isNotModified(response: Response<*>): Boolean = response.isNotModified

	override fun handleUnsuccessful(call: Call<T>, response: Response<T>): Boolean {
		if (!response.isNotModified) return false
		handleSuccess(call, response)
		return true
	}

	override fun handleSuccess(call: Call<T>, response: Response<T>) {
		updateLastModified(response)
	}

	fun updateLastModified(response: Response<T>) {
		response.headers().get("Last-Modified")?.let { updateLastModified(it) }
	}

	open fun updateLastModified(lastModifiedHeader: String) {
		defaultRealm().use { realm ->
			// Also called while the caller has a write transaction open.
			val inTransaction = realm.isInTransaction
			if (!inTransaction) realm.beginTransaction()
			realm.insertOrUpdate(Modified().apply {
				key = modifiedKey
				modified = lastModifiedHeader
			})
			if (!inTransaction) realm.commitTransaction()
		}
	}
}
