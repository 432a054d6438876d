/*
 * Fetches one venue's dashboard and mirrors it into Realm, writing nothing when the server answers
 * not-modified. On new data it first clears the venue's stored Modified event keys. Then, in one
 * transaction, it stores the venue, its genres and its events, prunes genres and events absent
 * from the response, drops favorites of vanished events, and cancels and deletes every stored
 * notification of the venue. After the commit it schedules notifications again for events that are
 * favorites and tells the optional callback whether anything changed.
 */
package com.selvalia.timesquare.screens.venue.tabbar

import com.selvalia.timesquare.extensions.cancelIfTransaction
import com.selvalia.timesquare.extensions.defaultRealm
import com.selvalia.timesquare.extensions.removeUnused
import com.selvalia.timesquare.models.realm.Favorite
import com.selvalia.timesquare.models.realm.Modified
import com.selvalia.timesquare.models.realm.venue.Venue
import com.selvalia.timesquare.models.realm.venue.VenueEvent
import com.selvalia.timesquare.models.realm.venue.VenueEventGenre
import com.selvalia.timesquare.models.realm.venue.VenueEventNotification
import com.selvalia.timesquare.networking.RequestManager
import com.selvalia.timesquare.networking.requests.NotModifiedRequest
import com.selvalia.timesquare.notifications.LocalNotificationManager
import io.realm.kotlin.where
import nl.selvalia.selvalia_extensions.obj
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Response

/**
 * The base class is given the Modified.VENUE key for this venueId, and the call is built in init
 * from its modifiedSince. Without a callback, results are still written but no one is told.
 */
class VenueDashboardRequest(requestManager: RequestManager, private val venueId: Long = -1) : NotModifiedRequest<JSONObject>(Modified.VENUE(venueId), requestManager) {
    var callback: Callback? = null

    init {
        val dashboardRequest = requestManager.api.getVenueDashboard(
                modifiedSince,
                venueId
        )
        createRequest(dashboardRequest)
    }

    override fun handleSuccess(call: Call<JSONObject>, response: Response<JSONObject>) {
        super.handleSuccess(call, response)

        // A not-modified reply reports onSuccess(false) and leaves Realm untouched.
        if (isNotModified(response)) {
            callback?.onSuccess(false)
            return
        }

        val realm = defaultRealm()

        // Delete all modified events if new events are coming in
        realm.beginTransaction()
        // This runs in its own short transaction, committed before parsing starts, so these keys
        // stay deleted even if parsing later fails.
        realm.where<Modified>()
                .contains("key", Modified.VENUE_EVENT(venueId).toString() + "_").findAll().deleteAllFromRealm()
        realm.commitTransaction()
        realm.close()

        val jsonObject = response.body()!!

        // parse new events
        val parseRealm = defaultRealm()
        try {
            val data = jsonObject.obj("data")
            // These ids are captured before any write so the old and new id sets can be compared.
            // For example, old events 1, 2, 3 and new events 2, 3, 4 leave event 1 as the only one
            // whose favorites are removed.
            val oldEventIds = parseRealm.where<VenueEvent>().equalTo("venueId", venueId).findAll().map { it.id }

            parseRealm.beginTransaction()

            val venue = Venue()
            venue.parse(data)

            parseRealm.insertOrUpdate(venue)

            val listGenreIds = ArrayList<Long>()
            // If the genres array is missing, the broad catch swallows the error and the prune
            // below runs with an empty id list. A single malformed genre is skipped without
            // stopping the loop.
            try {
                val genres = data.getJSONArray("genres")
                for (i in 0 until genres.length()) {
                    val genreJson = genres.optJSONObject(i)
                    if (genreJson != null) {
                        try {
                            val genre = VenueEventGenre()
                            genre.parse(genreJson, venue.id)

                            // save genre
                            parseRealm.insertOrUpdate(genre)
                            listGenreIds.add(genre.id)
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }

                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            parseRealm.where<VenueEventGenre>().equalTo("venueId", venueId).removeUnused(*listGenreIds.toTypedArray())

            val listEventIds = ArrayList<Long>()
            try {
                val events = data.getJSONArray("events")
                for (i in 0 until events.length()) {
                    val eventJson = events.optJSONObject(i)
                    if (eventJson != null) {
                        try {
                            val event = VenueEvent()
                            event.parse(eventJson, venue.id)

                            // save event
                            parseRealm.insertOrUpdate(event)
                            listEventIds.add(event.id)
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }

                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // remove old favorites
            parseRealm.where<Favorite>()
                    .equalTo("objectType", Favorite.VENUE_EVENT)
                    .and()
                    .`in`("objectId", (oldEventIds - listEventIds).toTypedArray())
                    .findAll().deleteAllFromRealm()

            // cancel all old notifications
            val notifications = parseRealm.where<VenueEventNotification>()
                    .equalTo("venueId", venueId)
                    .findAll()
            // Notifications are cancelled with the system before their records are deleted.
            // Favorites get new notifications after the commit.
            for (notification in notifications) {
                LocalNotificationManager.cancelVenueEventNotification(requestManager.context, notification)
            }
            notifications.deleteAllFromRealm()

            // remove events that are no longer in the response
            parseRealm.where<VenueEvent>()
                    .equalTo("venueId", venueId)
                    .removeUnused(*listEventIds.toTypedArray())

            // Scheduling below works only on the events stored by this commit.
            parseRealm.commitTransaction()

            // schedule notifications for favorite events
            val venueEvents = parseRealm.where<VenueEvent>().equalTo("venueId", venueId).findAll()
            val faves = venueEvents.filter { Favorite.isFavorite(parseRealm, it) }
            faves.forEach {
                LocalNotificationManager.scheduleVenueEventNotification(requestManager.context, it)
            }

            callback?.onSuccess(true)
        } catch (e: JSONException) {
            e.printStackTrace()
            // Only a JSONException reaching this level sends onFailure, and the realm is closed in
            // finally on every path.
            parseRealm.cancelIfTransaction()
            callback?.onFailure()
        } finally {
            parseRealm.close()
        }
    }

    override fun handleOnFailure(call: Call<JSONObject>, t: Throwable) {
        // A failed call only notifies the callback and leaves Realm untouched.
        callback?.onFailure()
    }

    interface Callback {
        fun onFailure()

        fun onSuccess(isModified: Boolean)
    }
}
