/*
 * Downloads one festival's dashboard JSON and mirrors it into the local Realm store. The
 * constructor builds the call at once. handleSuccess then parses the festival and each child
 * collection (partners, stages, days, artists, members, categories, map items, gigs) inside a
 * single transaction. Each collection is pruned to the ids just received, and artist favorites are
 * moved onto the artist's gigs. Gig notifications are rebuilt after the commit. Callers learn the
 * outcome only through the Callback, which is read when the response arrives, so it can be set
 * after construction.
 */
package com.selvalia.timesquare.screens.festival.tabbar

import com.selvalia.timesquare.extensions.cancelIfTransaction
import com.selvalia.timesquare.extensions.defaultRealm
import com.selvalia.timesquare.extensions.isMainTimeSquareApp
import com.selvalia.timesquare.extensions.obtainFestivalSettings
import com.selvalia.timesquare.extensions.removeUnused
import com.selvalia.timesquare.extensions.setSeparateAppFestivalId
import com.selvalia.timesquare.models.realm.Favorite
import com.selvalia.timesquare.models.realm.Modified
import com.selvalia.timesquare.models.realm.festival.Festival
import com.selvalia.timesquare.models.realm.festival.FestivalArtist
import com.selvalia.timesquare.models.realm.festival.FestivalArtistCategory
import com.selvalia.timesquare.models.realm.festival.FestivalArtistMember
import com.selvalia.timesquare.models.realm.festival.FestivalDay
import com.selvalia.timesquare.models.realm.festival.FestivalGig
import com.selvalia.timesquare.models.realm.festival.FestivalGigNotification
import com.selvalia.timesquare.models.realm.festival.FestivalGreenEnvironment
import com.selvalia.timesquare.models.realm.festival.FestivalMapItem
import com.selvalia.timesquare.models.realm.festival.FestivalPartner
import com.selvalia.timesquare.models.realm.festival.FestivalStage
import com.selvalia.timesquare.networking.RequestManager
import com.selvalia.timesquare.networking.requests.NotModifiedRequest
import com.selvalia.timesquare.notifications.LocalNotificationManager
import com.selvalia.timesquare.utils.Analytics
import nl.selvalia.selvalia_extensions.array
import nl.selvalia.selvalia_extensions.arrayNull
import nl.selvalia.selvalia_extensions.obj
import nl.selvalia.selvalia_extensions.objNull
import nl.selvalia.selvalia_extensions.sharedPreferences
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Response

/**
 * The default id of -1 means no festival is known yet; the Modified key is still built from that
 * id, and a separate app swaps it for the real key once the response gives the id.
 */
class FestivalDashboardRequest(requestManager: RequestManager, festivalId: Long = -1) : NotModifiedRequest<JSONObject>(
    Modified.FESTIVAL(festivalId), requestManager
) {
    /**
     * Mutable copy of the constructor id; handleSuccess replaces it with the parsed festival's id,
     * and the cleanup queries below filter on that new value.
     */
    private var festivalId = festivalId
    init {
        // A positive id is sent as its decimal text, so 12 becomes "12"; any id of 0 or less sends
        // the fixed name instead. modifiedSince is not set in this class.
        createRequest(requestManager.api.getFestivalDashboard(modifiedSince, if (festivalId > 0) "$festivalId" else "festivalSummerDanceForever"))
    }

    /**
     * onSuccess(false) means the server answered not-modified and nothing was written;
     * onSuccess(true) means the store was rewritten and committed.
     */
    interface Callback {
        fun onFailure()
        fun onSuccess(isModified: Boolean)
    }
    /**
     * The JvmName renames the generated property setter so it does not clash on the JVM with
     * setCallback, which has the same name and parameter type.
     */
    @set:JvmName("assignCallback") var callback: Callback? = null
    fun setCallback(callback: Callback) { this.callback = callback }

    /**
     * With an unknown id (-1) the date would be stored under the placeholder key, so nothing is
     * saved until a real positive id is known.
     */
    override fun updateLastModified(lastModifiedHeader: String) {
        // Only store the modified date for a specific festival
        if (festivalId > 0) {
            super.updateLastModified(lastModifiedHeader)
        }
    }

    override fun handleSuccess(call: Call<JSONObject>, response: Response<JSONObject>) {
        // The base handling runs first; a not-modified response then ends here without opening
        // Realm.
        super.handleSuccess(call, response)
        if (isNotModified(response)) {
            callback?.onSuccess(false)
            return
        }
        val jsonObject = response.body()!!
        // This Realm instance is used for the whole import and is closed in the finally block on
        // every path.
        val realm = defaultRealm()
        try {
            val dataJSONObject = jsonObject.obj("data")

            realm.beginTransaction()
            val festival = Festival()
            festival.parse(dataJSONObject)
            realm.insertOrUpdate(festival)

            // This must be read before festivalId is overwritten on the next line; it records
            // whether the caller already knew a real id.
            val receivedOldId = festivalId > 0L
            festivalId = festival.id
            // Only a separate app that started without an id adopts the received id. It persists
            // that id, re-keys modifiedKey, and stores the last-modified date under the new key.
            if (!isMainTimeSquareApp() && !receivedOldId) {
                // Store the received festival id for the separate app
                sharedPreferences(requestManager.context).setSeparateAppFestivalId(festivalId)
                // Same for the model key
                modifiedKey = Modified.FESTIVAL(festivalId)
                // Set the new last modified date
                updateLastModified(response)
            }

            // Remove the modified keys of the festival's artists.
            // Will get fresh data on next request
            realm.where(Modified::class.java)
                .contains("key", "${Modified.FESTIVAL_ARTIST(festivalId)}_")
                .findAll()
                .deleteAllFromRealm()

            // With no greenEnvironment object, every green environment row of this festival is
            // deleted.
            val greenEnvironmentObject = dataJSONObject.objNull("greenEnvironment")
            if (greenEnvironmentObject == null) {
                realm.where(FestivalGreenEnvironment::class.java).equalTo("festivalId", festival.id).findAll()?.deleteAllFromRealm()
            } else {
                // When parsing succeeds, the new row is inserted first and only one other row for
                // the festival is then removed, so at most one stale record is cleared per
                // response.
                val greenEnvironment = FestivalGreenEnvironment()
                try {
                    greenEnvironment.parse(festival.id, greenEnvironmentObject)
                    realm.insertOrUpdate(greenEnvironment)
                    // Removes this festival's previous green environment record, after inserting the new one.
                    realm.where(FestivalGreenEnvironment::class.java).equalTo("festivalId", festival.id).notEqualTo("id", greenEnvironment.id).findFirst()?.deleteFromRealm()
                } catch (e: JSONException) {
                    // When parsing fails, all of the festival's green environment rows are
                    // deleted, including the previous valid one.
                    realm.where(FestivalGreenEnvironment::class.java).equalTo("festivalId", festival.id).findAll()?.deleteAllFromRealm()
                }
            }

            // Each collection follows the same pattern. Ids of items that parse and insert are
            // collected, and removeUnused then runs on a query limited to this festival. An item
            // that fails to parse is not collected, and neither is any item after a failure of the
            // whole array.
            val validPartnerIds = arrayListOf<Long>()
            try {
                val partners = dataJSONObject.array("partners")
                for (partnerIndex in 0 until partners.length()) {
                    // optJSONObject yields null for entries that are not objects, and those
                    // entries are skipped.
                    val partnerJSONObject = partners.optJSONObject(partnerIndex) ?: continue
                    try {
                        val partner = FestivalPartner()
                        partner.parse(partnerJSONObject, festival.id)
                        realm.insertOrUpdate(partner)
                        validPartnerIds.add(partner.id)
                    } catch (e: JSONException) {
                        // A bad partner is only logged; the loop moves on, so one malformed entry
                        // does not abort the import.
                        e.printStackTrace()
                    }
                }
            } catch (e: Exception) {
                // A missing or unreadable partners array is caught here, so the transaction
                // continues with an empty id list.
                e.printStackTrace()
            }
            realm.where(FestivalPartner::class.java).equalTo("festivalId", festivalId).removeUnused(*validPartnerIds.toTypedArray())

            val validStageIds = arrayListOf<Long>()
            try {
                // org.json's getJSONArray throws JSONException for a missing key; the outer catch
                // absorbs it, and the loop never runs.
                val stages = dataJSONObject.getJSONArray("stages")
                if (stages != null) {
                    for (stageIndex in 0 until stages.length()) {
                        val stageJSONObject = stages.optJSONObject(stageIndex) ?: continue
                        try {
                            val stage = FestivalStage()
                            stage.parse(stageJSONObject, festival.id)
                            realm.insertOrUpdate(stage)
                            validStageIds.add(stage.id)
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            realm.where(FestivalStage::class.java).equalTo("festivalId", festivalId).removeUnused(*validStageIds.toTypedArray())

            // Days follow the partner pattern, with the ids scoped to this festival.
            val validDayIds = arrayListOf<Long>()
            try {
                val days = dataJSONObject.getJSONArray("days")
                if (days != null) {
                    for (dayIndex in 0 until days.length()) {
                        val dayJSONObject = days.optJSONObject(dayIndex) ?: continue
                        try {
                            val day = FestivalDay()
                            day.parse(dayJSONObject, festival.id)
                            realm.insertOrUpdate(day)
                            validDayIds.add(day.id)
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            realm.where(FestivalDay::class.java).equalTo("festivalId", festivalId).removeUnused(*validDayIds.toTypedArray())

            // Artist rows are rewritten before gigs are read, so the TBA lookup below can find the
            // artist.
            val validArtistIds = arrayListOf<Long>()
            try {
                val artists = dataJSONObject.getJSONArray("artists")
                if (artists != null) {
                    for (artistIndex in 0 until artists.length()) {
                        val artistJSONObject = artists.optJSONObject(artistIndex) ?: continue
                        try {
                            val artist = FestivalArtist()
                            artist.parse(artistJSONObject, festival.id)
                            realm.insertOrUpdate(artist)
                            validArtistIds.add(artist.id)
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            realm.where(FestivalArtist::class.java).equalTo("festivalId", festivalId).removeUnused(*validArtistIds.toTypedArray())

            val validArtistMemberIds = arrayListOf<Long>()
            try {
                // arrayNull is used for members and categories, which lets an absent array skip
                // the loop without going through the catch.
                val artistMembers = dataJSONObject.arrayNull("artistMembers")
                if (artistMembers != null) {
                    for (artistMemberIndex in 0 until artistMembers.length()) {
                        val artistMemberJSONObject = artistMembers.optJSONObject(artistMemberIndex) ?: continue
                        try {
                            val artistMember = FestivalArtistMember()
                            artistMember.parse(artistMemberJSONObject, festival.id)
                            realm.insertOrUpdate(artistMember)
                            validArtistMemberIds.add(artistMember.id)
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            realm.where(FestivalArtistMember::class.java).equalTo("festivalId", festivalId).removeUnused(*validArtistMemberIds.toTypedArray())

            val validArtistCategoriesIds = arrayListOf<Long>()
            try {
                val artistCategories = dataJSONObject.arrayNull("artistCategories")
                if (artistCategories != null) {
                    for (artistCategoryIndex in 0 until artistCategories.length()) {
                        val artistCategoryJSONObject = artistCategories.optJSONObject(artistCategoryIndex) ?: continue
                        try {
                            val artistCategory = FestivalArtistCategory()
                            artistCategory.parse(artistCategoryJSONObject, festival.id)
                            realm.insertOrUpdate(artistCategory)
                            validArtistCategoriesIds.add(artistCategory.id)
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            realm.where(FestivalArtistCategory::class.java).equalTo("festivalId", festivalId).removeUnused(*validArtistCategoriesIds.toTypedArray())

            val validMapItemIds = arrayListOf<Long>()
            try {
                val mapItemsArray = dataJSONObject.getJSONArray("mapItems")
                if (mapItemsArray != null) {
                    for (index in 0 until mapItemsArray.length()) {
                        val mapItemJSONObject = mapItemsArray.optJSONObject(index) ?: continue
                        try {
                            val mapItem = FestivalMapItem()
                            // Map items parse without the festival id, so it is assigned before
                            // the insert; otherwise the festival-scoped removeUnused query would
                            // not see them.
                            mapItem.parse(mapItemJSONObject)
                            mapItem.festivalId = festivalId
                            realm.insertOrUpdate(mapItem)
                            validMapItemIds.add(mapItem.id)
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            realm.where(FestivalMapItem::class.java).equalTo("festivalId", festivalId)
                .removeUnused(*validMapItemIds.toTypedArray())

            // Collects artist ids whose artist-level TBA favorite has been moved onto a gig; those
            // artist favorites are deleted after the loop.
            val favsToRemove = arrayListOf<Long>()
            val validGigIds = arrayListOf<Long>()
            try {
                val gigsArray = dataJSONObject.getJSONArray("gigs")
                if (gigsArray != null) {
                    for (index in 0 until gigsArray.length()) {
                        val gigJSONObject = gigsArray.optJSONObject(index) ?: continue
                        try {
                            val gig = FestivalGig()
                            gig.parse(gigJSONObject, festival.id)
                            realm.insertOrUpdate(gig)
                            validGigIds.add(gig.id)

                            // If the gig's artist was set as TBA favorite -> favorite the gig instead
                            if (Favorite.isFavorite(realm, Favorite.FESTIVAL_ARTIST, gig.artistId)) {
                                // The gig favorite is inserted only when it does not exist yet,
                                // and the analytics event is logged only for that new insert.
                                val favorite = Favorite(gig)
                                if (!Favorite.isFavorite(realm, favorite)) {
                                    realm.insert(favorite)
                                    Analytics.logFestivalGigFavoritePressed(requestManager.context, gig, festival, true)
                                }
                                // An artist with several gigs is listed once. For example, if
                                // artist 7 plays gigs 30 and 31, both gigs are favorited and 7 is
                                // added once.
                                if (gig.artistId !in favsToRemove) {
                                    favsToRemove.add(gig.artistId)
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
            // Unfavorite old TBA artists
            favsToRemove.forEach {
                // The analytics unfavorite event is logged only for artists that still exist in
                // the store after the artist sync above.
                realm.where(FestivalArtist::class.java).equalTo("id", it).findFirst()?.let { tbaArtist ->
                    Analytics.logFestivalArtistTBAFavoritePressed(requestManager.context, tbaArtist, festival, false)
                }
            }
            // Deletes every FESTIVAL_ARTIST favorite whose objectId is in the collected list; the
            // gig favorites inserted above stay.
            realm.where(Favorite::class.java).equalTo("objectType", Favorite.FESTIVAL_ARTIST).and().`in`("objectId", favsToRemove.toTypedArray()).findAll()
                .deleteAllFromRealm()

            // Cancel all gig notifications of this festival; favorites get rescheduled after the commit
            val notifications = realm.where(FestivalGigNotification::class.java).equalTo("festivalId", festivalId).findAll()
            // System notifications are cancelled from the stored records before those records are
            // deleted, because the records are what identifies each notification.
            for (notification in notifications) {
                LocalNotificationManager.cancelFestivalGigNotification(requestManager.context, notification)
            }
            // All of this festival's notification records are dropped, not only those of removed
            // gigs; the favorites are rescheduled after the commit.
            notifications.deleteAllFromRealm()

            // Stale gigs are pruned after their notifications are cleared, so no notification is
            // left for a gig that no longer exists.
            realm.where(FestivalGig::class.java).equalTo("festivalId", festivalId).removeUnused(*validGigIds.toTypedArray())

            // The condition matches the first-run check above. A separate app that has just
            // learned its festival id turns push on for each listed app key.
            if (!isMainTimeSquareApp() && !receivedOldId) {
                // Enable push for all app keys of the separate festival app
                val appKeyList = dataJSONObject.arrayNull("appKeyList")
                if (appKeyList != null) {
                    for (i in 0 until appKeyList.length()) {
                        // optLong returns 0 for entries that are not numbers, and the check below
                        // skips ids of 0 or less.
                        val appKeyId = appKeyList.optLong(i)
                        if (appKeyId > 0L) {
                            realm.obtainFestivalSettings(appKeyId).pushEnable = true
                        }
                    }
                }
            }

            // All inserts and deletions above become visible together here; a JSONException before
            // this point rolls the whole import back.
            realm.commitTransaction()

            // Reschedule notifications of favorite gigs
            val gigFavs = realm.where(FestivalGig::class.java).equalTo("festivalId", festivalId).findAll().filter { Favorite.isFavorite(realm, it) }
            gigFavs.forEach { LocalNotificationManager.scheduleFestivalGigNotification(requestManager.context, it) }

            callback?.onSuccess(true)
        } catch (e: JSONException) {
            e.printStackTrace()
            // This rolls back the open transaction only if one was begun, since a failure while
            // reading "data" happens before beginTransaction.
            realm.cancelIfTransaction()
            callback?.onFailure()
        } finally {
            realm.close()
        }
    }

    /**
     * A transport failure reports onFailure only; the store and the last-modified date stay
     * untouched.
     */
    override fun handleOnFailure(call: Call<JSONObject>, t: Throwable) {
        callback?.onFailure()
    }
}
