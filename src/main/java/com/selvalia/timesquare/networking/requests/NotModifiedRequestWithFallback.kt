package com.selvalia.timesquare.networking.requests

import com.selvalia.timesquare.extensions.defaultRealm
import com.selvalia.timesquare.extensions.getModified
import com.selvalia.timesquare.networking.RequestManager

/**
 * For one item of a list: with no date stored for the item and useBackup set, the date of the list
 * (fallbackKey) is sent instead, since the list brought the item along.
 */
abstract class NotModifiedRequestWithFallback<T>(
	modifiedKey: String,
	fallbackKey: String,
	useBackup: Boolean,
	requestManager: RequestManager
) : NotModifiedRequest<T>(modifiedKey, requestManager) {

	init {
		if (modifiedSince == null && useBackup) {
			modifiedSince = defaultRealm().use { it.getModified(fallbackKey) }
		}
	}
}
