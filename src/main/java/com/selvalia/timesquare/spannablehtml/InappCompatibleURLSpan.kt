/*
 * A clickable span that, for links whose scheme begins with "tmsqr", reads query parameters to
 * find a festival or venue in the default Realm and pushes a matching detail screen onto the given
 * Navigator; other links get URLSpan's default click handling. The festival branch is tested
 * before the venue branch, so a link carrying both is treated as a festival link. Within each
 * branch the first matching sub-parameter wins, in the order artist or event, then info, then
 * media. Each branch opens its own Realm instance and closes it once any navigation call has
 * returned.
 */
package com.selvalia.timesquare.spannablehtml

import android.net.Uri
import android.text.style.URLSpan
import android.view.View

import com.selvalia.timesquare.models.realm.festival.Festival
import com.selvalia.timesquare.models.realm.festival.FestivalInfo
import com.selvalia.timesquare.models.realm.festival.FestivalMedia
import com.selvalia.timesquare.models.realm.venue.Venue
import com.selvalia.timesquare.models.realm.venue.VenueInfo
import com.selvalia.timesquare.models.realm.venue.VenueMedia
import com.selvalia.timesquare.screens.festival.artists.FestivalArtistDetailScreen
import com.selvalia.timesquare.screens.festival.info.FestivalInfoDetailScreen
import com.selvalia.timesquare.screens.festival.map.FestivalMapScreen
import com.selvalia.timesquare.screens.festival.media.FestivalMediaDetailScreen
import com.selvalia.timesquare.screens.venue.event.VenueEventDetailScreen
import com.selvalia.timesquare.screens.venue.info.VenueInfoDetailScreen
import com.selvalia.timesquare.screens.venue.media.VenueMediaDetailScreen

import io.realm.Realm

import nl.kevinvanmierlo.viewnavigation.Navigator

/**
 * link becomes the span's url, and navigator receives every in-app screen this span opens.
 */
class InappCompatibleURLSpan(link: String, val navigator: Navigator) : URLSpan(link) {
    // Links with a "tmsqr" scheme open in-app screens; any other link uses the default handling.
    override fun onClick(widget: View) {
        val uri = Uri.parse(url)
        when {
            // A relative link has a null scheme, so the comparison with true sends it to the
            // default branch; startsWith also accepts any scheme that merely begins with these
            // letters.
            uri.scheme?.startsWith("tmsqr") == true -> {
                when {
                    uri.queryParameterNames.contains("festival") -> {
                        // The contains check above guarantees the parameter exists, but a
                        // non-numeric value returns here, before any Realm instance is opened, so
                        // nothing needs closing.
                        val festivalId = uri.getQueryParameter("festival")!!.toIntOrNull() ?: return
                        val realm = Realm.getDefaultInstance()
                        // No matching festival makes findFirst return null, and the click then
                        // does nothing beyond closing the instance.
                        val festival = realm.where(Festival::class.java).equalTo("id", festivalId).findFirst()
                        if (festival != null) {
                            when {
                                uri.queryParameterNames.contains("festivalArtist") -> {
                                    // A non-numeric artist id is dropped silently by the null-safe
                                    // let.
                                    uri.getQueryParameter("festivalArtist")!!.toLongOrNull()?.let {
                                        navigator.navigateTo(FestivalArtistDetailScreen(it, festival.id, false))
                                    }
                                }
                                uri.queryParameterNames.contains("festivalInfo") -> {
                                    // screenType decides which screen opens; a missing, blank or
                                    // unrecognised type leaves the click without effect.
                                    val type = uri.getQueryParameter("screenType")
                                    if (!type.isNullOrBlank()) {
                                        when {
                                            FestivalInfo.typeIsText(type)
                                                    || FestivalInfo.typeIsTextImage(type)
                                                    || FestivalInfo.typeIsFullscreen(type)
                                                    || FestivalInfo.typeIsLocation(type) -> {
                                                uri.getQueryParameter("festivalInfo")!!.toLongOrNull()?.let {
                                                    navigator.navigateTo(FestivalInfoDetailScreen(it, festival, false))
                                                }
                                            }
                                            // The map case opens the festival map without reading
                                            // the festivalInfo id at all.
                                            FestivalInfo.typeIsMap(type) -> {
                                                navigator.navigateTo(FestivalMapScreen(festival))
                                            }
                                        }
                                    }
                                }
                                uri.queryParameterNames.contains("festivalMedia") -> {
                                    val type = uri.getQueryParameter("screenType")
                                    if (!type.isNullOrBlank() && (FestivalMedia.isTypeText(type)
                                                || FestivalMedia.isTypeTextImage(type))) {
                                        // The media id is handed over as the raw string, unlike
                                        // the other ids, which are parsed to numbers first.
                                        uri.getQueryParameter("festivalMedia")!!.let {
                                            navigator.navigateTo(FestivalMediaDetailScreen(it, festival, false))
                                        }
                                    }
                                }
                            }
                        }
                        // Every path after the instance is opened reaches this line, because no
                        // early return follows it, so all navigation calls run before the close.
                        realm.close()
                    }
                    // Only tried when the link has no festival parameter; it mirrors the festival
                    // branch with venue ids and types.
                    uri.queryParameterNames.contains("venue") -> {
                        val venueId = uri.getQueryParameter("venue")!!.toIntOrNull() ?: return
                        val realm = Realm.getDefaultInstance()
                        val venue = realm.where(Venue::class.java).equalTo("id", venueId).findFirst()
                        if (venue != null) {
                            when {
                                uri.queryParameterNames.contains("venueEvent") -> {
                                    uri.getQueryParameter("venueEvent")!!.toLongOrNull()?.let {
                                        // The event screen gets only the venue id, while the info
                                        // and media screens get the venue object itself.
                                        navigator.navigateTo(VenueEventDetailScreen(it, venue.id, false))
                                    }
                                }
                                uri.queryParameterNames.contains("venueInfo") -> {
                                    val type = uri.getQueryParameter("screenType")
                                    if (!type.isNullOrBlank()) {
                                        // Unlike festival info, there is no map case here, so a
                                        // map type for venue info opens nothing.
                                        when {
                                            VenueInfo.typeIsText(type)
                                                    || VenueInfo.typeIsTextImage(type)
                                                    || VenueInfo.typeIsFullscreen(type)
                                                    || VenueInfo.typeIsLocation(type) -> {
                                                uri.getQueryParameter("venueInfo")!!.toLongOrNull()?.let {
                                                    navigator.navigateTo(VenueInfoDetailScreen(it, venue, false))
                                                }
                                            }
                                        }
                                    }
                                }
                                uri.queryParameterNames.contains("venueMedia") -> {
                                    val type = uri.getQueryParameter("screenType")
                                    if (!type.isNullOrBlank() && (VenueMedia.isTypeText(type)
                                                || VenueMedia.isTypeTextImage(type))) {
                                        // As with festival media, the id string is passed through
                                        // without conversion.
                                        uri.getQueryParameter("venueMedia")!!.let {
                                            navigator.navigateTo(VenueMediaDetailScreen(it, venue, false))
                                        }
                                    }
                                }
                            }
                        }
                        // Reached on every path after the venue lookup, closing the instance
                        // opened for this click.
                        realm.close()
                    }
                }
            }
            else -> super.onClick(widget)
        }
    }
}
