/*
 * Stores one festival's design as String fields whose names match the JSON keys. parse fills them
 * by reflection, so adding a String property is enough to make it read the key of the same name.
 * Renaming a property changes the key it reads. A null value means the app default applies.
 */
package com.selvalia.timesquare.models.realm.festival

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import org.json.JSONObject

/**
 * The look of a festival app. Every value is a string named like its JSON key: colours as
 * "#RRGGBB"/"#AARRGGBB", fonts as a FestivalDesignFont key, the *BodyFontFamily values as a JSON
 * object (or its string) {"regular", "bold", "italic", "boldItalic"} of font keys. Missing or blank
 * values fall back to the app defaults.
 */
open class FestivalDesign : RealmObject() {
	/**
	 * The primary key, so there is at most one design per festival. parse skips this field because
	 * it is a Long, not a String.
	 */
	@PrimaryKey
	var festivalId: Long = 0
	/**
	 * A URL, not a colour or font, but it is filled by the same name-based rule.
	 */
	var backgroundImageUrl: String? = null
	var backgroundColor: String? = null
	var mainPageTitleColor: String? = null
	var mainPageTitleFont: String? = null
	var listItemTitleColor: String? = null
	var listItemTitleFont: String? = null
	var listItemSubtitleColor: String? = null
	var listItemSubtitleFont: String? = null
	var listSectionHeaderTitleColor: String? = null
	var listSectionHeaderTitleFont: String? = null
	var listItemFavoriteColor: String? = null
	var detailPageTitleColor: String? = null
	var detailPageTitleFont: String? = null
	var detailPageSubtitleColor: String? = null
	var detailPageSubtitleFont: String? = null
	var detailPageBodyColor: String? = null
	/**
	 * Holds the JSON text of the font family object, for example
	 * "{\"regular\":\"a\",\"bold\":\"b\"}". Readers parse it again to get the four font keys.
	 */
	var detailPageBodyFontFamily: String? = null
	var detailPageBodyHyperlinkColor: String? = null
	var topTabBarTitleColor: String? = null
	var topTabBarTitleFont: String? = null
	var topTabBarSelectedTitleColor: String? = null
	var topTabBarSelectedTitleFont: String? = null
	var topTabBarSelectedLineColor: String? = null
	var filterIconOffColor: String? = null
	var filterIconOnColor: String? = null
	var appliedFilterTitleColor: String? = null
	var appliedFilterTitleFont: String? = null
	var bottomBarBackgroundColor: String? = null
	var bottomBarTopLineColor: String? = null
	var bottomBarItemIconAndTextColor: String? = null
	var bottomBarItemSelectedIconAndTextColor: String? = null
	var bottomBarItemFont: String? = null
	var homePageTitleColor: String? = null
	var homePageTitleFont: String? = null
	var homeSloganColor: String? = null
	var homeSloganFont: String? = null
	var homeShareIconColor: String? = null
	var homePlayVideoIconColor: String? = null
	var homeDateIconAndTextColor: String? = null
	var homeDateFont: String? = null
	var homeLocationIconAndTextColor: String? = null
	var homeLocationFont: String? = null
	var homeTicketIconAndTextColor: String? = null
	var homeTicketBackgroundColor: String? = null
	var homeTicketFont: String? = null
	var homeSettingsIconAndTextColor: String? = null
	var homeSettingsBackgroundColor: String? = null
	var homeSettingsFont: String? = null
	var homeSwitchButtonColor: String? = null
	var homeSwitchButtonIconAndTextColor: String? = null
	var homeSwitchButtonTextFont: String? = null
	var mediaPageTitleColor: String? = null
	var mediaPageTitleFont: String? = null
	/**
	 * These spotify* fields follow the same rule as the others. The grouping and order of fields
	 * here have no effect on parse.
	 */
	var spotifyPlayerProgressBarColor: String? = null
	var spotifyPlayerSongColor: String? = null
	var spotifyPlayerSongFont: String? = null
	var spotifyPlayerArtistColor: String? = null
	var spotifyPlayerArtistFont: String? = null
	var spotifyDetailListItemTitleColor: String? = null
	var spotifyDetailListItemTitleFont: String? = null
	var spotifyDetailListItemSubtitleColor: String? = null
	var spotifyDetailListItemSubtitleFont: String? = null
	var spotifyDetailListNowPlayingIconColor: String? = null
	var newsItemTitleColor: String? = null
	var newsItemTitleFont: String? = null
	var newsItemDateColor: String? = null
	var newsItemDateFont: String? = null
	var newsDetailPageTitleColor: String? = null
	var newsDetailPageTitleFont: String? = null
	var newsDetailPageDateColor: String? = null
	var newsDetailPageDateFont: String? = null
	var newsDetailPageBodyColor: String? = null
	var newsDetailPageBodyHyperlinkColor: String? = null
	var newsDetailPageBodyFontFamily: String? = null
	var socialMediaIconAndTextColor: String? = null
	var socialMediaTextFont: String? = null
	var tablePageTitleColor: String? = null
	var tablePageTitleFont: String? = null
	var tablePageListOrBlockViewIconColor: String? = null
	var tablePageChooseDayIconColor: String? = null
	var tableBlockViewCurrentDayDayTitleColor: String? = null
	var tableBlockViewCurrentDayDayTitleFont: String? = null
	var tableBlockViewCurrentDayDateTitleColor: String? = null
	var tableBlockViewCurrentDayDateTitleFont: String? = null
	var tableBlockViewStageTitleColor: String? = null
	var tableBlockViewStageTitleFont: String? = null
	var tableBlockViewStageSubtitleColor: String? = null
	var tableBlockViewStageSubtitleFont: String? = null
	var tableBlockViewHoursColor: String? = null
	var tableBlockViewHoursFont: String? = null
	var tableBlockViewHoursCurrentTimeLineColor: String? = null
	var tableBlockViewSummerAndWinterIconColor: String? = null
	var tableBlockViewPerformanceTitleColor: String? = null
	var tableBlockViewPerformanceTitleFont: String? = null
	var tableBlockViewPerformanceBackgroundColor: String? = null
	var tableBlockViewPerformanceBackgroundBorderColor: String? = null
	var tableBlockViewPerformanceFavoriteTitleColor: String? = null
	var tableBlockViewPerformanceFavoriteTitleFont: String? = null
	var tableBlockViewPerformanceFavoriteBackgroundColor: String? = null
	var tableBlockViewPerformanceFavoriteBackgroundBorderColor: String? = null
	var tableListViewTabTitleColor: String? = null
	var tableListViewTabTitleFont: String? = null
	var tableListViewTabSelectedTitleColor: String? = null
	var tableListViewTabSelectedTitleFont: String? = null
	var tableListViewTabSelectedLineColor: String? = null
	var tableListViewChooseDateColor: String? = null
	var tableListViewChooseDateFont: String? = null
	var tableListViewSectionHeaderColor: String? = null
	var tableListViewSectionHeaderFont: String? = null
	var tableListViewListItemTitleColor: String? = null
	var tableListViewListItemTitleFont: String? = null
	var tableListViewListItemSubtitleColor: String? = null
	var tableListViewListItemSubtitleFont: String? = null
	var tableListViewListItemFavoriteIconColor: String? = null
	var lineupPageTitleColor: String? = null
	var lineupPageTitleFont: String? = null
	var lineupFilterIconOffColor: String? = null
	var lineupFilterIconOnColor: String? = null
	var lineupTabSelectedTitleColor: String? = null
	var lineupTabSelectedTitleFont: String? = null
	var lineupTabSelectedLineColor: String? = null
	var lineupTabTitleColor: String? = null
	var lineupTabTitleFont: String? = null
	var lineupSearchBackgroundColor: String? = null
	var lineupSearchTextColor: String? = null
	var lineupSearchTextFont: String? = null
	var lineupSearchPlaceholderColor: String? = null
	var lineupAllDaysTitleColor: String? = null
	var lineupAllDaysTitleFont: String? = null
	var lineupSectionTitleColor: String? = null
	var lineupSectionTitleFont: String? = null
	var lineupArtistTitleColor: String? = null
	var lineupArtistTitleFont: String? = null
	var lineupArtistFavoriteIconColor: String? = null
	var lineupDetailPageDateTimeColor: String? = null
	var lineupDetailPageShowAllPerformancesColor: String? = null
	var lineupDetailPageShowAllPerformancesFont: String? = null
	/**
	 * This follows the ShowAllPerformances fields rather than DateTimeColor. Only the name
	 * matters, since parse matches by name and not by position.
	 */
	var lineupDetailPageDateTimeFont: String? = null
	var lineupDetailPageLocationColor: String? = null
	var lineupDetailPageLocationFont: String? = null
	var lineupDetailPageTicketIconAndTextColor: String? = null
	var lineupDetailPageTicketBackgroundColor: String? = null
	var lineupDetailPageTicketFont: String? = null
	var lineupDetailPageFavoriteIconAndTextColor: String? = null
	var lineupDetailPageFavoriteIconBackgroundColor: String? = null
	var lineupDetailPageFavoriteFont: String? = null
	var lineupDetailPageTitleColor: String? = null
	var lineupDetailPageTitleFont: String? = null
	var lineupDetailPageBodyColor: String? = null
	var lineupDetailPageBodyHyperlinkColor: String? = null
	var lineupDetailPageBodyFontFamily: String? = null
	var lineupDetailPageArtistMemberListSectionColor: String? = null
	var lineupDetailPageArtistMemberListSectionFont: String? = null
	var lineupDetailPageArtistMemberListItemTitleColor: String? = null
	var lineupDetailPageArtistMemberListItemTitleFont: String? = null
	var artistMemberPageTitleColor: String? = null
	var artistMemberPageTitleFont: String? = null
	var artistMemberPageBodyColor: String? = null
	var artistMemberPageBodyHyperlinkColor: String? = null
	var artistMemberPageBodyFontFamily: String? = null
	var artistMemberArtistListSectionColor: String? = null
	var artistMemberArtistListSectionFont: String? = null
	var artistMemberArtistListItemTitleColor: String? = null
	var artistMemberArtistListItemTitleFont: String? = null
	var filterPageCheckmarkColor: String? = null
	var filterPageApplyButtonBackgroundColor: String? = null
	var filterPageApplyButtonTextColor: String? = null
	var filterPageApplyButtonFont: String? = null
	var filterPageCloseIconColor: String? = null
	/**
	 * Font is declared before Color here. That has no effect, because each field is matched to its
	 * key independently.
	 */
	var infoPageTitleFont: String? = null
	var infoPageTitleColor: String? = null
	var infoPageListItemTitleFont: String? = null
	var infoPageListItemTitleColor: String? = null
	var infoDetailPageTitleFont: String? = null
	var infoDetailPageLocationTitleColor: String? = null
	var infoDetailPageLocationTitleFont: String? = null
	var infoDetailPageLocationSubtitleColor: String? = null
	var infoDetailPageLocationSubtitleFont: String? = null
	var infoDetailPageLocationButtonIconAndTextColor: String? = null
	var infoDetailPageLocationButtonBackgroundColor: String? = null
	var infoDetailPageLocationButtonFont: String? = null
	var infoDetailPageTitleColor: String? = null
	var infoDetailPageBodyFontFamily: String? = null
	var infoDetailPageBodyColor: String? = null
	var infoDetailPageBodyHyperlinkColor: String? = null
	var mapPageTitleFont: String? = null
	var mapIconColor: String? = null
	var mapActiveIconColor: String? = null
	var mapLocationTitleFont: String? = null
	var mapLocationTitleColor: String? = null
	var mapLocationPerformanceTitleColor: String? = null
	var mapLocationPerformanceTitleFont: String? = null
	var mapLocationPerformanceSubtitleColor: String? = null
	var mapLocationPerformanceSubtitleFont: String? = null
	/**
	 * Any new property must be a nullable String for parse to fill it. A property of another type
	 * is skipped and keeps its default.
	 */
	var mapLocationPerformanceFavoriteIconColor: String? = null

	/**
	 * Fills every design value from the JSON field of the same name (objects are kept as their JSON
	 * string); the caller sets festivalId.
	 */
	fun parse(json: JSONObject) {
		// declaredFields lists only fields declared on FestivalDesign, and the type filter keeps
		// only the String ones. This excludes festivalId and any field that is not a String.
		FestivalDesign::class.java.declaredFields.filter { it.type == String::class.java }.forEach { field ->
			field.isAccessible = true
			// isAccessible is needed because Kotlin properties are backed by private fields. A
			// missing key or JSON null sets the field to null, so parsing clears values absent
			// from the new JSON. Any other value is stored via toString: "#FF0000" stays
			// "#FF0000", 5 becomes "5", and an object becomes its JSON text.
			field.set(this, json.opt(field.name)?.takeIf { it != JSONObject.NULL }?.toString())
		}
	}
}
