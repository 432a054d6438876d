/*
 * Fetches one artist's dashboard and mirrors it into Realm: the request is built at construction
 * from the stored modified-since marker, and on a changed response the artist, events and shop
 * items are written in one transaction before the callback is told. The artist's per-event and
 * per-shop Modified markers are dropped first in their own transaction. Event and shop items are
 * parsed one by one, so a bad entry skips only that entry. All notifications stored for the artist
 * are cancelled and deleted, then scheduled again for events that are favorites.
 */
package com.selvalia.timesquare.screens.artist.tabbar

import com.selvalia.timesquare.extensions.cancelIfTransaction
import com.selvalia.timesquare.extensions.defaultRealm
import com.selvalia.timesquare.extensions.removeUnused
import com.selvalia.timesquare.models.realm.Favorite
import com.selvalia.timesquare.models.realm.Modified
import com.selvalia.timesquare.models.realm.artist.Artist
import com.selvalia.timesquare.models.realm.artist.ArtistEvent
import com.selvalia.timesquare.models.realm.artist.ArtistEventNotification
import com.selvalia.timesquare.models.realm.artist.ArtistShopItem
import com.selvalia.timesquare.networking.RequestManager
import com.selvalia.timesquare.networking.requests.NotModifiedRequest
import com.selvalia.timesquare.notifications.LocalNotificationManager

import io.realm.kotlin.where

import nl.selvalia.selvalia_extensions.arrayNull
import nl.selvalia.selvalia_extensions.obj

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Response

/**
 * artistId defaults to -1 and is used both as the Modified key and as the API argument.
 */
class ArtistDashboardRequest(requestManager: RequestManager, private val artistId: Long = -1L) :
        NotModifiedRequest<JSONObject>(Modified.ARTIST(artistId), requestManager) {

    /**
     * The JvmName is needed because the property setter and setCallback below would otherwise
     * share one JVM signature, since nullability is erased.
     */
    @set:JvmName("assignCallback") var callback: Callback? = null
    fun setCallback(callback: Callback) { this.callback = callback }

    init {
        createRequest(requestManager.api.getArtistDashboard(modifiedSince, artistId = artistId))
    }

    override fun handleSuccess(call: Call<JSONObject>, response: Response<JSONObject>) {
        super.handleSuccess(call, response)

        // A not-modified reply still reports success, with false, and writes nothing to Realm.
        if (isNotModified(response)) {
            callback?.onSuccess(false)
            return
        }

        // Remove the modified markers of the artist's events and shops
        defaultRealm().let { realm ->
            realm.beginTransaction()
            // Matches any Modified key containing the artist's event key followed by an
            // underscore, so the plain artist-level key itself is kept.
            realm.where(Modified::class.java).contains("key", Modified.ARTIST_EVENT(artistId).toString() + "_").findAll().deleteAllFromRealm()
            realm.where(Modified::class.java).contains("key", Modified.ARTIST_SHOP(artistId).toString() + "_").findAll().deleteAllFromRealm()
            realm.commitTransaction()
            realm.close()
        }

        // Parse the artist, events and shop items
        val json = response.body()!!
        var data: JSONObject

        val realm = defaultRealm()

        // Only a JSONException reaches the catch below; it comes from reading "data" or parsing
        // the artist, since per-item errors are caught inside.
        try {
            data = json.obj("data")

            realm.beginTransaction()

            // Parse the artist
            val artist: Artist = Artist().apply {
                parse(data)

                realm.insertOrUpdate(this)
            }

            // Parse events in separate try-catch to ensure shops can be saved even with broken events
            val eventIds = mutableListOf<Long>()
            try {
                val eventArray: JSONArray? = data.arrayNull("events")
                eventArray?.let {
                    for (i in 0 until it.length()) {
                        try {
                            val obj: JSONObject? = it.optJSONObject(i)
                            if (obj != null) {
                                ArtistEvent().apply {
                                    // Events are stored under the parsed artist's id, while the
                                    // cleanup and notification queries below filter by the
                                    // constructor's artistId.
                                    parse(obj, artistId = artist.id)
                                    realm.insertOrUpdate(this)

                                    // Only events that parsed and were inserted are collected; a
                                    // failed entry is left out of eventIds.
                                    eventIds.add(id)
                                }
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }

                    }
                }
            } catch (e: Exception) {
                // A non-JSON exception stops the loop, but events inserted before it stay in
                // eventIds and in the transaction.
                e.printStackTrace()
            }

            // Delete old events
            realm.where<ArtistEvent>().equalTo("artistId", artistId).removeUnused(eventIds.toTypedArray())

            // Cancel scheduled notifications of old event list
            realm.where<ArtistEventNotification>().equalTo("artistId", artistId)
                .findAll().apply {
                    // Notifications are cancelled while the rows are still valid; after
                    // deleteAllFromRealm the managed objects can no longer be read.
                    forEach { LocalNotificationManager.cancelArtistEventNotification(requestManager.context, it) }
                    deleteAllFromRealm()
                }

            // Reschedule notifications of favorite events
            realm.where<ArtistEvent>().equalTo("artistId", artistId)
                .findAll()
                .filter { Favorite.isFavorite(realm, it) }
                .forEach { LocalNotificationManager.scheduleArtistEventNotification(requestManager.context, it) }

            // Parse shop items
            val shopIds = mutableListOf<Long>()
            try {
                val shopArray: JSONArray? = data.arrayNull("shops")
                shopArray?.let {
                    for (i in 0 until it.length()) {
                        try {
                            val obj: JSONObject? = it.optJSONObject(i)
                            if (obj != null) {
                                ArtistShopItem().apply {
                                    parse(obj, artistId = artist.id)

                                    // Save old sort order, if exists
                                    if (sortOrder == 0) {
                                        // The lookup is by id alone and must run before
                                        // insertOrUpdate, which would overwrite the old value.
                                        val oldShopItem: ArtistShopItem? = realm.where<ArtistShopItem>().equalTo("id", id).findFirst()
                                        if (oldShopItem != null) {
                                            sortOrder = oldShopItem.sortOrder
                                        }
                                    }

                                    realm.insertOrUpdate(this)

                                    shopIds.add(id)
                                }
                            }

                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }

                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Delete old shop items
            realm.where<ArtistShopItem>().equalTo("artistId", artistId).removeUnused(shopIds.toTypedArray())

            // One commit covers artist, events, notifications and shops, so observers see a single
            // change.
            realm.commitTransaction()

            callback?.onSuccess(true)

        } catch (e: JSONException) {
            e.printStackTrace()
            // A failure at obj("data") happens before beginTransaction, so a transaction may not
            // be open here.
            realm.cancelIfTransaction()
            callback?.onFailure()
        } finally {
            realm.close()
        }
    }

    /**
     * A network failure only notifies the callback.
     */
    override fun handleOnFailure(call: Call<JSONObject>, t: Throwable) {
        callback?.onFailure()
    }

    /**
     * onSuccess receives false when the server reported no change and true after a successful
     * write.
     */
    interface Callback {
        fun onSuccess(isModified: Boolean)
        fun onFailure()
    }
}
