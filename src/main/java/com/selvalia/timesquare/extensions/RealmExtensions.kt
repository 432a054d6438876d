/*
 * Wraps common Realm chores as extension functions: getting the default instance, running an
 * action inside a write transaction and/or closing the instance afterwards, deleting rows whose
 * "id" is outside a kept set, and filtering event queries against a day boundary. Other helpers
 * read or delete Modified rows by key, fetch or create the single Dashboard, and pass settings and
 * home-screen calls on to the settings classes. None of these helpers use try/finally, so if an
 * action throws, the commit and close steps after it do not run.
 */
package com.selvalia.timesquare.extensions

import com.selvalia.timesquare.models.realm.Dashboard
import com.selvalia.timesquare.models.realm.Modified
import com.selvalia.timesquare.models.realm.artist.ArtistEvent
import com.selvalia.timesquare.models.realm.artist.ArtistSettings
import com.selvalia.timesquare.models.realm.festival.FestivalSettings
import com.selvalia.timesquare.models.realm.venue.VenueEvent
import com.selvalia.timesquare.models.realm.venue.VenueSettings
import io.realm.Realm
import io.realm.RealmObject
import io.realm.RealmQuery
import java.util.Calendar

fun defaultRealm(): Realm {
    return Realm.getDefaultInstance();
}

/**
 * The block runs between begin and commit. If it throws, the transaction stays open, and
 * cancelIfTransaction can roll it back.
 */
fun Realm.transaction(transaction: () -> Unit) {
    beginTransaction()
    transaction.invoke()
    commitTransaction()
}

fun Realm.doAndClose(action: (r: Realm) -> Unit) {
    action.invoke(this)
    close()
}

/**
 * The result is captured before close. Managed Realm objects returned this way are tied to an
 * instance that is already closed.
 */
fun <T> Realm.applyAndClose(action: (r: Realm) -> T): T {
    val t = action.invoke(this)
    close()
    return t
}

fun Realm.transactionClose(action: (r: Realm) -> Unit) {
    beginTransaction()
    action.invoke(this)
    commitTransaction()
    close()
}

// START INLINE REMOVE UNUSED
inline fun <reified T: RealmObject> Realm.removeUnused(ids: Array<Long>) {
    // An empty array keeps nothing, so every row of T is deleted. With ids [1, 2] and rows 1, 2,
    // 3, only row 3 goes. Deleting needs an open write transaction.
    if (ids.isNotEmpty()) {
        where(T::class.java).not().`in`("id", ids).findAll()
                .deleteAllFromRealm()
    } else {
        where(T::class.java).findAll().deleteAllFromRealm()
    }
}
// END INLINE REMOVE UNUSED

/*
Filter query for events: if the time is before 9 AM, use the start of the previous day, otherwise use the start of the current day.
 */

private fun filterCurrentDayTimestamp(): Long {
    // Uses the device's default time zone. At 08:30 on the 10th, late is true and the result is
    // midnight of the 9th. At 09:00 on the 10th, it is midnight of the 10th.
    val calendar = Calendar.getInstance()
    val late = calendar.get(Calendar.HOUR_OF_DAY) < 9
    calendar.set(Calendar.HOUR_OF_DAY, 0)
    calendar.set(Calendar.MINUTE, 0)
    calendar.set(Calendar.SECOND, 0)
    calendar.set(Calendar.MILLISECOND, 0)
    if (late) {
        calendar.add(Calendar.DAY_OF_MONTH, -1)
    }
    return calendar.timeInMillis
}

/**
 * The boundary is divided by 1000, so startTimestamp is compared in seconds.
 */
fun RealmQuery<VenueEvent>.filterAfterNewDayTime() =
        this.greaterThanOrEqualTo("startTimestamp", filterCurrentDayTimestamp() / 1000)

fun RealmQuery<ArtistEvent>.filterAfterNewDayTimeArtistEvent() =
        this.greaterThanOrEqualTo("startTimestamp", filterCurrentDayTimestamp() / 1000)

/**
 * This is the opposite of the filter above: it keeps events that start before the boundary.
 */
fun RealmQuery<ArtistEvent>.filterBeforeNewDayTimeArtistEvent() =
        this.lessThan("startTimestamp", filterCurrentDayTimestamp() / 1000)

fun <E> RealmQuery<E>.removeUnused(ids: Array<Long>) {
    if (ids.isNotEmpty()) {
        // The same kept-set rule as the inline version, but applied to whatever query the caller
        // has already narrowed.
        this.not().`in`("id", ids).findAll()
            .deleteAllFromRealm()
    } else {
        this.findAll().deleteAllFromRealm()
    }
}

fun <E> RealmQuery<E>.removeUnused(ids: Array<String>) {
    if (ids.isNotEmpty()) {
        this.not().`in`("id", ids).findAll()
            .deleteAllFromRealm()
    } else {
        this.findAll().deleteAllFromRealm()
    }
}

// The spread form removeUnused(*ids) and the form with the query as first argument.
@JvmName("removeUnusedLongs") fun <E> RealmQuery<E>.removeUnused(vararg ids: Long?) = removeUnused(ids.filterNotNull().toTypedArray())
/**
 * Nulls are dropped before calling the array overloads. The JvmName values keep the JVM signatures
 * of these overloads from clashing.
 */
@JvmName("removeUnusedStrings") fun <E> RealmQuery<E>.removeUnused(vararg ids: String?) = removeUnused(ids.filterNotNull().toTypedArray())
@JvmName("removeUnusedFrom") fun <E> removeUnused(query: RealmQuery<E>, ids: Array<Long>) = query.removeUnused(ids)


/**
 * Returns null when no Modified row has this key.
 */
fun Realm.getModified(key: String): String? = where(Modified::class.java)
        .equalTo("key", key)
        .findFirst()
        ?.modified

/**
 * The String is read before close, so it is still usable afterwards.
 */
fun Realm.getModifiedClose(key: String): String? = getModified(key)
        .also { close() }

/**
 * Opens its own transaction, so it must not run while another is open. Nothing happens when the
 * key is missing.
 */
fun Realm.removeModified(key: String) {
    where(Modified::class.java)
            .equalTo("key", key)
            .findFirst()
            ?.let {
                beginTransaction()
                it.deleteFromRealm()
                commitTransaction()
            }
}

fun Realm.cancelIfTransaction() {
    if (isInTransaction) {
        cancelTransaction()
    }
}

/**
 * Returns the first Dashboard, creating and saving one if none exists. It begins and commits only
 * when the caller has no transaction open, so it works both inside and outside one.
 */
fun Realm.obtainDashboard(): Dashboard = where(Dashboard::class.java).findFirst()
        ?: Dashboard().let {
            val transactionOutside = this.isInTransaction.not()
            if (transactionOutside) beginTransaction()
            val dashboard = this.copyToRealm(it)
            if (transactionOutside) commitTransaction()
            return@let dashboard
        }


// FESTIVAL
fun Realm.obtainFestivalSettings(festivalId: Long): FestivalSettings = FestivalSettings.obtain(this, festivalId)
/**
 * A non-extension form, for callers that pass the Realm as an argument.
 */
@JvmName("obtainFestivalSettingsOf") fun obtainFestivalSettings(realm: Realm, festivalId: Long): FestivalSettings = realm.obtainFestivalSettings(festivalId)
// END FESTIVAL

// VENUE
fun Realm.obtainVenueSettings(venueId: Long): VenueSettings = VenueSettings.obtain(this, venueId)
// END VENUE

// ARTIST
fun Realm.obtainArtistSettings(artistId: Long): ArtistSettings = ArtistSettings.obtain(this, artistId)
// END ARTIST

/* FESTIVAL */

fun Realm.userHasFestivalSetAsHome(): Boolean = FestivalSettings.getFestivalHomescreenId(this) != -1L
/**
 * -1 means no festival is set as home, which is the check userHasFestivalSetAsHome makes.
 */
fun Realm.getHomeFestivalId(): Long = FestivalSettings.getFestivalHomescreenId(this)
/**
 * setAsHome defaults to true; pass false to clear the home setting.
 */
fun Realm.setFestivalAsHome(festivalId: Long, setAsHome: Boolean = true) = FestivalSettings.setHomescreenEnabled(this, festivalId, setAsHome)

/* VENUE */

fun Realm.userHasVenueSetAsHome(): Boolean = VenueSettings.getVenueHomescreenId(this) != -1L
fun Realm.getHomeVenueId(): Long = VenueSettings.getVenueHomescreenId(this)
fun Realm.setVenueAsHome(venueId: Long, setAsHome: Boolean = true) = VenueSettings.setHomescreenEnabled(this, venueId, setAsHome)

/* ARTIST */

fun Realm.setArtistAsHome(artistId: Long, setAsHome: Boolean = true) = ArtistSettings.setHomescreenEnabled(this, artistId, setAsHome)
fun Realm.getHomeArtistId(): Long = ArtistSettings.getArtistHomescreenId(this)
