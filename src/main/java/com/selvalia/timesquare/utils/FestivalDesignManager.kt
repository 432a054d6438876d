/*
 * Supplies per-festival colors, typefaces and body font families to the UI. It reads them from a
 * detached copy of the festival's FestivalDesign Realm row and falls back to built-in defaults
 * wherever a value is missing, blank or unparsable. The constructor loads any stored row at once.
 * load() then runs a FestivalDesignRequest, reloads the row, downloads each missing font file one
 * after another into filesDir/fonts, and only then marks the design loaded and notifies registered
 * IDesignable listeners. Getters turn the stored strings into values on each call: colors through
 * Color.parseColor, fonts through a key lookup that reads a FestivalDesignFont row and keeps the
 * created Typeface in memory.
 */
package com.selvalia.timesquare.utils

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import com.selvalia.timesquare.R
import com.selvalia.timesquare.extensions.defaultRealm
import com.selvalia.timesquare.models.realm.festival.FestivalDesign
import com.selvalia.timesquare.models.realm.festival.FestivalDesignFont
import com.selvalia.timesquare.networking.RequestManager
import com.selvalia.timesquare.networking.requests.DownloadFontRequest
import com.selvalia.timesquare.screens.festival.tabbar.FestivalDesignRequest
import java.io.File
import java.lang.ref.WeakReference
import nl.selvalia.selvalia_extensions.color
import nl.selvalia.selvalia_extensions.font
import nl.selvalia.selvalia_extensions.logd
import nl.selvalia.selvalia_extensions.stringNull
import org.json.JSONException
import org.json.JSONObject

/**
 * Holds one festivalId for its lifetime; the design row is always looked up by it, while font rows
 * are looked up by key or all at once.
 */
class FestivalDesignManager(private val context: Context, private val festivalId: Long) {

    @Suppress("JoinDeclarationAndAssignment")
    interface IDesignable {
        fun updateDesign()
    }
    /**
     * The design request in flight, kept so a later load() or cancel() can cancel it; each load()
     * replaces it.
     */
    private var festivalDesignRequest: FestivalDesignRequest? = null
    /**
     * Only the latest font download is kept; each step of the sequential chain replaces it, so
     * cancel() reaches just the download in progress.
     */
    private var downloadFontRequest: DownloadFontRequest? = null
    /**
     * Unmanaged copy of the Realm row, null until a row for festivalId has been found; every
     * getter reads through it, and loadFromRealm replaces it but does not clear it when the row is
     * missing.
     */
    private var festivalDesign: FestivalDesign? = null
    /**
     * Maps font key to the Typeface created from its file; filled only by getTypefaceForKey on a
     * successful load, and failures are not stored, so a later call tries again.
     */
    private val fonts = mutableMapOf<String, Typeface>()
    /**
     * Queue of (download URL, target file) pairs shared by downloadFonts, downloadNextFont and
     * downloadNextFontAfterDownload; it is cleared and refilled at the start of each font pass and
     * drained from the front.
     */
    private var fontsToDownload = mutableListOf<Pair<String, File>>()
    /**
     * Weak references let a listener be garbage collected without calling removeUpdateListener;
     * cleared entries are pruned on every add and every notify.
     */
    private val onUpdateListeners = ArrayList<WeakReference<IDesignable>>()

    /**
     * Set to true only after the network load and every font download succeed. Nothing sets
     * it back to false.
     */
    var isLoaded: Boolean = false
    /**
     * True as soon as a design copy is held, whether it came from the constructor's Realm read or
     * from a load(); unlike isLoaded it says nothing about whether the fonts are on disk.
     */
    val isCached: Boolean
        get() {
            return this.festivalDesign != null
        }

    init {
        // Reading the stored row in the constructor lets getters return the last saved design
        // before any network call; the constructing thread must be able to open the default Realm.
        this.loadFromRealm()
    }

    //region Update Listeners
    fun designUpdated() {
        // Pruning first drops entries whose listener was collected; the safe call below still
        // skips a referent cleared in between.
        onUpdateListeners.removeAll { it.get() == null }
        onUpdateListeners.forEach {
            it.get()?.updateDesign()
        }
    }

    fun addUpdateListener(designable: IDesignable) {
        // Adding the same listener twice stores two references, so it would then be notified twice
        // per update.
        onUpdateListeners.removeAll() { it.get() == null }
        onUpdateListeners.add(WeakReference(designable))
    }

    fun removeUpdateListener(designable: IDesignable) {
        // Matches by equality of the referent, so every reference to an equal listener is removed;
        // cleared entries are left for the next prune.
        onUpdateListeners.removeAll() { it.get() == designable }
    }
    //endregion

    //region Loading
    fun loadFromRealm() {
        // The Realm is opened and closed within this call, so the row is copied out first: a
        // managed object cannot be read after its Realm is closed.
        var realm = defaultRealm()
        // findFirst returns null when no design is stored for this festival, and then the current
        // copy, if any, is kept unchanged.
        val realmFestivalDesign = realm.where(FestivalDesign::class.java).equalTo("festivalId", this.festivalId).findFirst()

        realmFestivalDesign?.let {
            // copyFromRealm returns a detached object whose fields stay readable after
            // realm.close().
            this.festivalDesign = realm.copyFromRealm(it)
        }

        realm.close()
    }

    /**
     * onSuccess runs only after the request, the Realm reload and all font downloads succeed.
     * onFailure gets a short message for one of three outcomes: the request failed, no design row
     * exists, or one or more fonts failed to download.
     */
    fun load(onSuccess: () -> Unit, onFailure: (error: String) -> Unit) {
        // Cancelling the previous request before replacing it keeps a single design request
        // tracked, so after overlapping load() calls only the newest can be cancelled.
        this.festivalDesignRequest?.cancelRequest()
        this.festivalDesignRequest = FestivalDesignRequest(RequestManager.getInstance(), this.festivalId)
        this.festivalDesignRequest!!.setCallback(object : FestivalDesignRequest.Callback {
            override fun onFailure() {
                onFailure("Request failed!")
            }

            // isModified is not read: the row is reloaded and the fonts are checked after every
            // success, so font files missing from disk are fetched even when the design did not
            // change.
            override fun onSuccess(isModified: Boolean) {
                // Reads the row back from Realm; if no row exists for this festival, the previous
                // copy, possibly null, stays in place.
                loadFromRealm()
                if (festivalDesign != null) {

                    // Fonts are fetched before isLoaded is set and listeners run, because
                    // getTypefaceForKey returns null for a font whose file is absent and the
                    // getter then uses its default.
                    downloadFonts(fontsDownloadedAction@{
                        // isLoaded is set before listeners run, so an updateDesign() that checks
                        // it sees true; the caller's onSuccess comes last.
                        isLoaded = true
                        designUpdated()
                        onSuccess()
                    }, fontsFailedAction@{ fontDownloadErrors ->
                        onFailure("Fonts failed: ${fontDownloadErrors.joinToString(", ")}!")
                    })
                }
                else {
                    // Reached only when neither this reload nor any earlier read found a design
                    // row for festivalId.
                    onFailure("Festival design null after request!")
                }
            }
        })
        this.festivalDesignRequest!!.enqueue()
    }

    /**
     * Builds the download queue from every FestivalDesignFont row in Realm whose file is not yet
     * on disk, then downloads those files one after another. When nothing needs fetching,
     * onSuccess runs straight away, before this method returns.
     */
    private fun downloadFonts(onSuccess: () -> Unit, onFailure: (errors: List<String>) -> Unit) {
        // Clearing drops entries left over from an earlier unfinished pass, so each pass starts
        // from what is missing now.
        this.fontsToDownload.clear()

        val realm = defaultRealm()
        val fonts = realm.where(FestivalDesignFont::class.java).findAll()

        fonts.forEach { font ->
            val fontFileLocation = File("${context.filesDir}/fonts/${font.fileSystemFileName}")
            // Existence is the only check: a file already present under that name is never
            // downloaded again, whatever its contents.
            if(!fontFileLocation.exists()) {
                logd("Font to download: ${fontFileLocation.name} from ${font.downloadUrl}...")
                this.fontsToDownload.add(Pair(font.downloadUrl, fontFileLocation))
            }
        }
        // Closed after the loop because the query results are only readable while the Realm is
        // open; the queued pairs hold plain strings and File objects.
        realm.close()

        if (this.fontsToDownload.isNotEmpty()) {
            // A fresh error list is created for each pass and passed along the whole chain.
            this.downloadNextFont(onSuccess, onFailure, mutableListOf())
        }
        else {
            onSuccess()
        }
    }

    /**
     * Precondition: fontsToDownload is not empty, because removeFirst throws on an empty list;
     * both callers check this first.
     */
    private fun downloadNextFont(onSuccess: () -> Unit, onFailure: (errors: List<String>) -> Unit, downloadErrors: MutableList<String>) {
        // Taking from the front downloads the fonts in the order the Realm query returned them.
        val download = this.fontsToDownload.removeFirst()
        logd("Downloading font: ${download.second.path} from ${download.first}...")
        // Cancels the tracked request before replacing the reference; in the normal chain the
        // previous download has already finished when this runs.
        this.downloadFontRequest?.cancelRequest()
        this.downloadFontRequest = DownloadFontRequest(RequestManager.getInstance(), download.first, download.second, downloadNextFontAfterDownload@{
            downloadNextFontAfterDownload(onSuccess, onFailure, downloadErrors)
        }, downloadNextFontErrorAction@{
            downloadErrors.add("${download.second.name} from ${download.first}")
            downloadNextFontAfterDownload(onSuccess, onFailure, downloadErrors)
        })
        this.downloadFontRequest!!.enqueue()
    }

    /**
     * Either starts the next download or, once the queue is empty, reports the whole pass:
     * onSuccess only when no download failed, otherwise onFailure with every collected error.
     */
    private fun downloadNextFontAfterDownload(onSuccess: () -> Unit, onFailure: (errors: List<String>) -> Unit, downloadErrors: MutableList<String>) {
        if (this.fontsToDownload.isNotEmpty()) {
            this.downloadNextFont(onSuccess, onFailure, downloadErrors)
        }
        else {
            if (downloadErrors.isEmpty()) {
                onSuccess()
            } else {
                onFailure(downloadErrors)
            }
        }
    }
    //endregion

    //region Public Methods
    val backgroundImageUrl: String get() {
        // A null design, or a null or blank URL, comes back as an empty string rather than null,
        // so callers test for emptiness.
        return this.festivalDesign?.backgroundImageUrl.getWithDefault("")
    }

    val backgroundColor: Int get() {
        // Every color getter follows this pattern. A null design, or a null, blank or unparsable
        // field, yields the given default, here Color.BLACK. The value is parsed again on each
        // call and not cached.
        return this.festivalDesign?.backgroundColor.getColorWithDefault(Color.BLACK)
    }

    fun mainPageTitleColor(): Int {
        return this.festivalDesign?.mainPageTitleColor.getColorWithDefault(Color.WHITE)
    }

    fun mainPageTitleFont(): Typeface {
        // Every font getter follows this pattern: the field holds a font key resolved through
        // getTypefaceForKey, and the default is used when the key is blank or unknown, or its file
        // is missing. The default argument is evaluated on every call, even when the design
        // supplies a font.
        return this.festivalDesign?.mainPageTitleFont.getTypefaceWithDefault(Typeface.create("sans-serif-medium", Typeface.NORMAL))
    }

    fun listItemTitleColor(): Int {
        return this.festivalDesign?.listItemTitleColor.getColorWithDefault(Color.WHITE)
    }

    fun listItemTitleFont(): Typeface {
        return this.festivalDesign?.listItemTitleFont.getTypefaceWithDefault(context.font(R.font.montserrat_semibold))
    }

    fun listItemSubtitleColor(): Int {
        return this.festivalDesign?.listItemSubtitleColor.getColorWithDefault(Color.WHITE)
    }

    fun listItemSubtitleFont(): Typeface {
        return this.festivalDesign?.listItemSubtitleFont.getTypefaceWithDefault(Typeface.DEFAULT)
    }

    fun listSectionHeaderTitleColor(): Int {
        return this.festivalDesign?.listSectionHeaderTitleColor.getColorWithDefault(Color.WHITE)
    }

    fun listSectionHeaderTitleFont(): Typeface {
        return this.festivalDesign?.listSectionHeaderTitleFont.getTypefaceWithDefault(context.font(R.font.montserrat_semibold))
    }

    fun listItemFavoriteColor(): Int {
        return this.festivalDesign?.listItemFavoriteColor.getColorWithDefault(Color.parseColor("#ECF64F"))
    }

    fun detailPageTitleColor(): Int {
        return this.festivalDesign?.detailPageTitleColor.getColorWithDefault(Color.WHITE)
    }

    fun detailPageTitleFont(): Typeface {
        return this.festivalDesign?.detailPageTitleFont.getTypefaceWithDefault(Typeface.DEFAULT_BOLD)
    }

    fun detailPageSubtitleColor(): Int {
        return this.festivalDesign?.detailPageSubtitleColor.getColorWithDefault(this.context.color(R.color.festivalYellow))
    }

    fun detailPageSubtitleFont(): Typeface {
        return this.festivalDesign?.detailPageSubtitleFont.getTypefaceWithDefault(this.context.font(R.font.montserrat_semibold))
    }

    fun detailPageBodyColor(): Int {
        return this.festivalDesign?.detailPageBodyColor.getColorWithDefault(Color.WHITE)
    }

    fun detailPageBodyFontFamily(): HashMap<Int, Typeface> {
        // Body text gets a map from Typeface style constant to Typeface rather than one Typeface;
        // getFontFamilyWithDefault shows how the stored JSON fills each of the four styles.
        return this.festivalDesign?.detailPageBodyFontFamily.getFontFamilyWithDefault()
    }

    fun detailPageBodyHyperlinkColor(): Int {
        return this.festivalDesign?.detailPageBodyHyperlinkColor.getColorWithDefault(this.context.color(R.color.festivalYellow))
    }

    fun topTabBarTitleColor(): Int {
        return this.festivalDesign?.topTabBarTitleColor.getColorWithDefault(Color.WHITE)
    }

    fun topTabBarTitleFont(): Typeface {
        return this.festivalDesign?.topTabBarTitleFont.getTypefaceWithDefault(this.context.font(R.font.montserrat_semibold))
    }

    fun topTabBarSelectedTitleColor(): Int {
        return this.festivalDesign?.topTabBarSelectedTitleColor.getColorWithDefault(Color.WHITE)
    }

    fun topTabBarSelectedTitleFont(): Typeface {
        return this.festivalDesign?.topTabBarSelectedTitleFont.getTypefaceWithDefault(this.context.font(R.font.montserrat_bold))
    }

    fun topTabBarSelectedLineColor(): Int {
        return this.festivalDesign?.topTabBarSelectedLineColor.getColorWithDefault(this.context.color(R.color.festivalYellow))
    }

    fun filterIconOffColor(): Int {
        return this.festivalDesign?.filterIconOffColor.getColorWithDefault(Color.WHITE)

    }

    fun filterIconOnColor(): Int {
        return this.festivalDesign?.filterIconOnColor.getColorWithDefault(Color.WHITE)

    }

    fun appliedFilterTitleColor(): Int {
        return this.festivalDesign?.appliedFilterTitleColor.getColorWithDefault(Color.WHITE)
    }

    fun appliedFilterTitleFont(): Typeface {
        return this.festivalDesign?.appliedFilterTitleFont.getTypefaceWithDefault(Typeface.DEFAULT)
    }

    //region Tab Bar
    val bottomBarBackgroundColor: Int get() {
        // Defaults to Color.TRANSPARENT, so with no configured color the bar shows whatever is
        // drawn behind it.
        return this.festivalDesign?.bottomBarBackgroundColor.getColorWithDefault(Color.TRANSPARENT)
    }

    val bottomBarTopLineColor: Int get() {
        return this.festivalDesign?.bottomBarTopLineColor.getColorWithDefault(context.color(R.color.festival_tabbar_border))
    }

    val bottomBarItemIconAndTextColor: Int get() {
        return this.festivalDesign?.bottomBarItemIconAndTextColor.getColorWithDefault(Color.WHITE)
    }

    val bottomBarItemSelectedIconAndTextColor: Int get() {
        return this.festivalDesign?.bottomBarItemSelectedIconAndTextColor.getColorWithDefault(context.getColor(R.color.festivalYellow))
    }

    val bottomBarFont: Typeface get() {
        // Reads the bottomBarItemFont field, whose name differs from this property's.
        return this.festivalDesign?.bottomBarItemFont.getTypefaceWithDefault(Typeface.DEFAULT)
    }
    //endregion

    //region Home
    val homePageTitleColor: Int get() {
        return this.festivalDesign?.homePageTitleColor.getColorWithDefault(Color.WHITE)
    }

    val homePageTitleFont: Typeface get() {
        return this.festivalDesign?.homePageTitleFont.getTypefaceWithDefault(context.font(R.font.montserrat_bold))
    }

    val homeSloganColor: Int get() {
        return this.festivalDesign?.homeSloganColor.getColorWithDefault(this.context.color(R.color.festivalYellow))
    }

    val homeSloganFont: Typeface get() {
        return this.festivalDesign?.homeSloganFont.getTypefaceWithDefault(this.context.font(R.font.montserrat_bold))
    }


    val homeShareIconColor: Int get() {
        return this.festivalDesign?.homeShareIconColor.getColorWithDefault(Color.WHITE)
    }

    val homePlayVideoIconColor: Int get() {
        return this.festivalDesign?.homePlayVideoIconColor.getColorWithDefault(Color.WHITE)
    }

    val homeDateIconAndTextColor: Int get() {
        return this.festivalDesign?.homeDateIconAndTextColor.getColorWithDefault(Color.WHITE)
    }

    val homeDateFont: Typeface get() {
        return this.festivalDesign?.homeDateFont.getTypefaceWithDefault(this.context.font(R.font.montserrat_semibold))
    }

    val homeLocationIconAndTextColor: Int get() {
        return this.festivalDesign?.homeLocationIconAndTextColor.getColorWithDefault(Color.WHITE)
    }

    val homeLocationFont: Typeface get() {
        return this.festivalDesign?.homeLocationFont.getTypefaceWithDefault(this.context.font(R.font.montserrat_semibold))
    }

    val homeTicketIconAndTextColor: Int get() {
        // Ticket and settings buttons default to black icon and text over background color
        // resources, unlike the white defaults used for most text here.
        return this.festivalDesign?.homeTicketIconAndTextColor.getColorWithDefault(Color.BLACK)
    }

    val homeTicketBackgroundColor: Int get() {
        return this.festivalDesign?.homeTicketBackgroundColor.getColorWithDefault(this.context.color(R.color.festival_home_tickets_background))
    }

    val homeTicketFont: Typeface get() {
        return this.festivalDesign?.homeTicketFont.getTypefaceWithDefault(Typeface.DEFAULT)
    }

    val homeSettingsIconAndTextColor: Int get() {
        return this.festivalDesign?.homeSettingsIconAndTextColor.getColorWithDefault(Color.BLACK)
    }

    val homeSettingsBackgroundColor: Int get() {
        return this.festivalDesign?.homeSettingsBackgroundColor.getColorWithDefault(this.context.color(R.color.festival_home_settings_background))
    }

    val homeSettingsFont: Typeface get() {
        return this.festivalDesign?.homeSettingsFont.getTypefaceWithDefault(Typeface.DEFAULT)
    }

    val homeSwitchButtonColor: Int get() {
        return this.festivalDesign?.homeSwitchButtonColor.getColorWithDefault(this.context.color(R.color.festival_switch_button_default_color))
    }

    val homeSwitchButtonIconAndTextColor: Int get() {
        return this.festivalDesign?.homeSwitchButtonIconAndTextColor.getColorWithDefault(Color.WHITE)
    }

    val homeSwitchButtonTextFont: Typeface get() {
        return this.festivalDesign?.homeSwitchButtonTextFont.getTypefaceWithDefault(this.context.font(R.font.montserrat_bold))
    }
    //endregion

    //region Media Page
    val mediaPageTitleColor: Int get() {
        return this.festivalDesign?.mediaPageTitleColor.getColorWithDefault(Color.WHITE)
    }

    val mediaPageTitleFont: Typeface get() {
        // The fallback is built with Typeface.create from a system family name in NORMAL style;
        // the main, table, lineup, info and map page titles use the same fallback.
        return this.festivalDesign?.mediaPageTitleFont.getTypefaceWithDefault(Typeface.create("sans-serif-medium", Typeface.NORMAL))
    }

    val spotifyPlayerProgressBarColor: Int get() {
        return this.festivalDesign?.spotifyPlayerProgressBarColor.getColorWithDefault(
            this.context.color(
                R.color.festivalYellow)
        )
    }

    val spotifyPlayerSongColor: Int get() {
        return this.festivalDesign?.spotifyPlayerSongColor.getColorWithDefault(Color.WHITE)
    }

    val spotifyPlayerSongFont: Typeface get() {
        return this.festivalDesign?.spotifyPlayerSongFont.getTypefaceWithDefault(this.context.font(R.font.montserrat_semibold))
    }

    val spotifyPlayerArtistColor: Int get() {
        return this.festivalDesign?.spotifyPlayerArtistColor.getColorWithDefault(Color.WHITE)
    }

    val spotifyPlayerArtistFont: Typeface get() {
        return this.festivalDesign?.spotifyPlayerArtistFont.getTypefaceWithDefault(this.context.font(R.font.montserrat_medium))
    }

    /**
     * From here on, getters are a mix of get-prefixed functions and properties; both kinds resolve
     * their value from the design in the same way.
     */
    fun getSpotifyDetailListItemTitleColor(): Int {
        return this.festivalDesign?.spotifyDetailListItemTitleColor.getColorWithDefault(Color.WHITE)
    }

    fun getSpotifyDetailListItemTitleFont(): Typeface {
        return this.festivalDesign?.spotifyDetailListItemTitleFont.getTypefaceWithDefault(this.context.font(R.font.montserrat_semibold))
    }

    fun getSpotifyDetailListItemSubtitleColor(): Int {
        return this.festivalDesign?.spotifyDetailListItemSubtitleColor.getColorWithDefault(Color.WHITE)
    }

    fun getSpotifyDetailListItemSubtitleFont(): Typeface {
        return this.festivalDesign?.spotifyDetailListItemSubtitleFont.getTypefaceWithDefault(Typeface.DEFAULT)
    }

    fun getSpotifyDetailListNowPlayingIconColor(): Int {
        return this.festivalDesign?.spotifyDetailListNowPlayingIconColor.getColorWithDefault(Color.WHITE)
    }
    //endregion

    //region News Page
    val newsItemTitleColor: Int get() {
        return this.festivalDesign?.newsItemTitleColor.getColorWithDefault(Color.WHITE)

    }

    val newsItemTitleFont: Typeface get() {
        return this.festivalDesign?.newsItemTitleFont.getTypefaceWithDefault(this.context.font(R.font.montserrat_semibold))
    }

    val newsItemDateColor: Int get() {
        return this.festivalDesign?.newsItemDateColor.getColorWithDefault(this.context.color(R.color.festivalYellow))
    }

    val newsItemDateFont: Typeface get() {
        return this.festivalDesign?.newsItemDateFont.getTypefaceWithDefault(this.context.font(R.font.montserrat_semibold))
    }

    val newsDetailPageTitleColor: Int get() {
        return this.festivalDesign?.newsDetailPageTitleColor.getColorWithDefault(Color.WHITE)
    }

    val newsDetailPageTitleFont: Typeface get() {
        return this.festivalDesign?.newsDetailPageTitleFont.getTypefaceWithDefault(this.context.font(R.font.montserrat_bold))
    }

    val newsDetailPageDateColor: Int get() {
        return this.festivalDesign?.newsDetailPageDateColor.getColorWithDefault(this.context.color(R.color.festivalYellow))
    }

    val newsDetailPageDateFont: Typeface get() {
        return this.festivalDesign?.newsDetailPageDateFont.getTypefaceWithDefault(this.context.font(R.font.montserrat_semibold))
    }

    val newsDetailPageBodyColor: Int get() {
        return this.festivalDesign?.newsDetailPageBodyColor.getColorWithDefault(Color.WHITE)
    }

    val newsDetailPageBodyHyperlinkColor: Int get() {
        return this.festivalDesign?.newsDetailPageBodyHyperlinkColor.getColorWithDefault(this.context.color(R.color.festivalYellow))
    }

    val newsDetailPageBodyFontFamily: HashMap<Int, Typeface> get() {
        // Returns a new map on every call, built from the newsDetailPageBodyFontFamily JSON or
        // from the default family.
        return this.festivalDesign?.newsDetailPageBodyFontFamily.getFontFamilyWithDefault()
    }
    //endregion

    //region Social Media
    val socialMediaIconAndTextColor: Int get() {
        return this.festivalDesign?.socialMediaIconAndTextColor.getColorWithDefault(Color.WHITE)
    }

    val socialMediaTextFont: Typeface get() {
        return this.festivalDesign?.socialMediaTextFont.getTypefaceWithDefault(Typeface.DEFAULT)
    }
    //endregion

    //region Table Page
    val tablePageTitleColor: Int get() {
        return this.festivalDesign?.tablePageTitleColor.getColorWithDefault(Color.WHITE)

    }

    val tablePageTitleFont: Typeface get() {
        return this.festivalDesign?.tablePageTitleFont.getTypefaceWithDefault(Typeface.create("sans-serif-medium", Typeface.NORMAL))
    }

    val tablePageListOrBlockViewIconColor: Int get() {
        return this.festivalDesign?.tablePageListOrBlockViewIconColor.getColorWithDefault(Color.WHITE)

    }

    val tablePageChooseDayIconColor: Int get() {
        return this.festivalDesign?.tablePageChooseDayIconColor.getColorWithDefault(Color.WHITE)

    }

    val tableBlockViewCurrentDayDayTitleColor: Int get() {
        return this.festivalDesign?.tableBlockViewCurrentDayDayTitleColor.getColorWithDefault(Color.WHITE)

    }

    val tableBlockViewCurrentDayDayTitleFont: Typeface get() {
        return this.festivalDesign?.tableBlockViewCurrentDayDayTitleFont.getTypefaceWithDefault(Typeface.DEFAULT_BOLD)
    }

    val tableBlockViewCurrentDayDateTitleColor: Int get() {
        return this.festivalDesign?.tableBlockViewCurrentDayDateTitleColor.getColorWithDefault(Color.WHITE)
    }

    val tableBlockViewCurrentDayDateTitleFont: Typeface get() {
        return this.festivalDesign?.tableBlockViewCurrentDayDateTitleFont.getTypefaceWithDefault(Typeface.DEFAULT)
    }

    val tableBlockViewStageTitleColor: Int get() {
        return this.festivalDesign?.tableBlockViewStageTitleColor.getColorWithDefault(Color.WHITE)
    }

    val tableBlockViewStageTitleFont: Typeface get() {
        return this.festivalDesign?.tableBlockViewStageTitleFont.getTypefaceWithDefault(Typeface.DEFAULT_BOLD)
    }

    val tableBlockViewStageSubtitleColor: Int get() {
        return this.festivalDesign?.tableBlockViewStageSubtitleColor.getColorWithDefault(Color.WHITE)
    }

    val tableBlockViewStageSubtitleFont: Typeface get() {
        return this.festivalDesign?.tableBlockViewStageSubtitleFont.getTypefaceWithDefault(Typeface.DEFAULT)
    }

    val tableBlockViewHoursColor: Int get() {
        return this.festivalDesign?.tableBlockViewHoursColor.getColorWithDefault(Color.WHITE)
    }

    val tableBlockViewHoursFont: Typeface get() {
        return this.festivalDesign?.tableBlockViewHoursFont.getTypefaceWithDefault(Typeface.DEFAULT)
    }

    val tableBlockViewHoursCurrentTimeLineColor: Int get() {
        return this.festivalDesign?.tableBlockViewHoursCurrentTimeLineColor.getColorWithDefault(this.context.color(R.color.festivalYellow))
    }

    val tableBlockViewSummerAndWinterIconColor: Int get() {
        return this.festivalDesign?.tableBlockViewSummerAndWinterIconColor.getColorWithDefault(this.context.color(R.color.festivalYellow))
    }

    val tableBlockViewPerformanceTitleColor: Int get() {
        return this.festivalDesign?.tableBlockViewPerformanceTitleColor.getColorWithDefault(Color.WHITE)
    }

    val tableBlockViewPerformanceTitleFont: Typeface get() {
        return this.festivalDesign?.tableBlockViewPerformanceTitleFont.getTypefaceWithDefault(Typeface.DEFAULT_BOLD)
    }

    val tableBlockViewPerformanceBackgroundColor: Int get() {
        // Performance blocks default to white titles over a black fill, while favourite blocks
        // default to black titles over the festivalYellow resource; both use the same border color
        // resource.
        return this.festivalDesign?.tableBlockViewPerformanceBackgroundColor.getColorWithDefault(Color.BLACK)
    }

    val tableBlockViewPerformanceBackgroundBorderColor: Int get() {
        return this.festivalDesign?.tableBlockViewPerformanceBackgroundBorderColor.getColorWithDefault(
            this.context.color(
                R.color.festival_timetable_gig_border)
        )
    }

    val tableBlockViewPerformanceFavoriteTitleColor: Int get() {
        return this.festivalDesign?.tableBlockViewPerformanceFavoriteTitleColor.getColorWithDefault(Color.BLACK)
    }

    val tableBlockViewPerformanceFavoriteTitleFont: Typeface get() {
        return this.festivalDesign?.tableBlockViewPerformanceFavoriteTitleFont.getTypefaceWithDefault(Typeface.DEFAULT_BOLD)
    }

    val tableBlockViewPerformanceFavoriteBackgroundColor: Int get() {
        return this.festivalDesign?.tableBlockViewPerformanceFavoriteBackgroundColor.getColorWithDefault(
            this.context.color(
                R.color.festivalYellow)
        )
    }

    val tableBlockViewPerformanceFavoriteBackgroundBorderColor: Int get() {
        return this.festivalDesign?.tableBlockViewPerformanceFavoriteBackgroundBorderColor.getColorWithDefault(
            this.context.color(
                R.color.festival_timetable_gig_border)
        )
    }

    fun getTableListViewTabTitleColor(): Int {
        return this.festivalDesign?.tableListViewTabTitleColor.getColorWithDefault(Color.WHITE)
    }

    fun getTableListViewTabTitleFont(): Typeface {
        return this.festivalDesign?.tableListViewTabTitleFont.getTypefaceWithDefault(this.context.font(R.font.montserrat_semibold))
    }

    fun getTableListViewTabSelectedTitleColor(): Int {
        return this.festivalDesign?.tableListViewTabSelectedTitleColor.getColorWithDefault(Color.WHITE)
    }

    fun getTableListViewTabSelectedTitleFont(): Typeface {
        return this.festivalDesign?.tableListViewTabSelectedTitleFont.getTypefaceWithDefault(this.context.font(R.font.montserrat_bold))
    }

    fun getTableListViewTabSelectedLineColor(): Int {
        return this.festivalDesign?.tableListViewTabSelectedLineColor.getColorWithDefault(this.context.color(R.color.festivalYellow))
    }

    fun getTableListViewChooseDateColor(): Int {
        return this.festivalDesign?.tableListViewChooseDateColor.getColorWithDefault(Color.WHITE)
    }

    fun getTableListViewChooseDateFont(): Typeface {
        return this.festivalDesign?.tableListViewChooseDateFont.getTypefaceWithDefault(Typeface.DEFAULT)
    }

    fun getTableListViewSectionHeaderColor(): Int {
        return this.festivalDesign?.tableListViewSectionHeaderColor.getColorWithDefault(Color.WHITE)
    }

    fun getTableListViewSectionHeaderFont(): Typeface {
        return this.festivalDesign?.tableListViewSectionHeaderFont.getTypefaceWithDefault(this.context.font(R.font.montserrat_bold))
    }

    fun getTableListViewListItemTitleColor(): Int {
        return this.festivalDesign?.tableListViewListItemTitleColor.getColorWithDefault(Color.WHITE)
    }

    fun getTableListViewListItemTitleFont(): Typeface {
        return this.festivalDesign?.tableListViewListItemTitleFont.getTypefaceWithDefault(this.context.font(R.font.montserrat_semibold))
    }

    fun getTableListViewListItemSubtitleColor(): Int {
        return this.festivalDesign?.tableListViewListItemSubtitleColor.getColorWithDefault(Color.WHITE)
    }

    fun getTableListViewListItemSubtitleFont(): Typeface {
        return this.festivalDesign?.tableListViewListItemSubtitleFont.getTypefaceWithDefault(Typeface.DEFAULT)
    }

    fun getTableListViewListItemFavoriteIconColor(): Int {
        // This literal fallback is parsed on every call; listItemFavoriteColor,
        // getLineupArtistFavoriteIconColor and mapLocationPerformanceFavoriteIconColor use the
        // same literal.
        return this.festivalDesign?.tableListViewListItemFavoriteIconColor.getColorWithDefault(Color.parseColor("#ECF64F"))
    }
    //endregion

    //region Line Up Page
    fun getLineupPageTitleColor(): Int {
        return this.festivalDesign?.lineupPageTitleColor.getColorWithDefault(Color.WHITE)

    }

    fun getLineupPageTitleFont(): Typeface {
        return this.festivalDesign?.lineupPageTitleFont.getTypefaceWithDefault(Typeface.create("sans-serif-medium", Typeface.NORMAL))
    }

    fun getLineupFilterIconOffColor(): Int {
        return this.festivalDesign?.lineupFilterIconOffColor.getColorWithDefault(Color.WHITE)

    }

    fun getLineupFilterIconOnColor(): Int {
        return this.festivalDesign?.lineupFilterIconOnColor.getColorWithDefault(Color.WHITE)

    }

    fun getLineupTabSelectedTitleColor(): Int {
        return this.festivalDesign?.lineupTabSelectedTitleColor.getColorWithDefault(Color.WHITE)
    }

    fun getLineupTabSelectedTitleFont(): Typeface {
        return this.festivalDesign?.lineupTabSelectedTitleFont.getTypefaceWithDefault(this.context.font(R.font.montserrat_bold))
    }

    fun getLineupTabSelectedLineColor(): Int {
        return this.festivalDesign?.lineupTabSelectedLineColor.getColorWithDefault(this.context.color(R.color.festivalYellow))
    }

    fun getLineupTabTitleColor(): Int {
        return this.festivalDesign?.lineupTabTitleColor.getColorWithDefault(Color.WHITE)
    }

    fun getLineupTabTitleFont(): Typeface {
        return this.festivalDesign?.lineupTabTitleFont.getTypefaceWithDefault(this.context.font(R.font.montserrat_regular))
    }

    val lineupSearchBackgroundColor: Int get() {
        // The search field falls back to the white and black color resources rather than to Color
        // constants, as most other getters do.
        return this.festivalDesign?.lineupSearchBackgroundColor.getColorWithDefault(this.context.color(R.color.white))
    }

    val lineupSearchTextColor: Int get() {
        return this.festivalDesign?.lineupSearchTextColor.getColorWithDefault(this.context.color(R.color.black))
    }

    val lineupSearchTextFont: Typeface get() {
        return this.festivalDesign?.lineupSearchTextFont.getTypefaceWithDefault(Typeface.DEFAULT)
    }

    val lineupSearchPlaceholderColor: Int get() {
        return this.festivalDesign?.lineupSearchPlaceholderColor.getColorWithDefault(this.context.color(R.color.searchtext))
    }

    val lineupAllDaysTitleColor: Int get() {
        return this.festivalDesign?.lineupAllDaysTitleColor.getColorWithDefault(Color.WHITE)
    }

    val lineupAllDaysTitleFont: Typeface get() {
        return this.festivalDesign?.lineupAllDaysTitleFont.getTypefaceWithDefault(Typeface.DEFAULT)
    }

    val lineupSectionTitleColor: Int get() {
        return this.festivalDesign?.lineupSectionTitleColor.getColorWithDefault(Color.WHITE)
    }

    val lineupSectionTitleFont: Typeface get() {
        return this.festivalDesign?.lineupSectionTitleFont.getTypefaceWithDefault(this.context.font(R.font.montserrat_semibold))
    }

    val lineupArtistTitleColor: Int get() {
        return this.festivalDesign?.lineupArtistTitleColor.getColorWithDefault(Color.WHITE)
    }

    val lineupArtistTitleFont: Typeface get() {
        return this.festivalDesign?.lineupArtistTitleFont.getTypefaceWithDefault(this.context.font(R.font.montserrat_semibold))
    }

    fun getLineupArtistFavoriteIconColor(): Int {
        return this.festivalDesign?.lineupArtistFavoriteIconColor.getColorWithDefault(Color.parseColor("#ECF64F"))
    }

    val lineupDetailPageDateTimeColor: Int get() {
        return this.festivalDesign?.lineupDetailPageDateTimeColor.getColorWithDefault(Color.WHITE)
    }

    val lineupDetailPageShowAllPerformancesColor: Int get() {
        return this.festivalDesign?.lineupDetailPageShowAllPerformancesColor.getColorWithDefault(Color.WHITE)
    }

    val lineupDetailPageShowAllPerformancesFont: Typeface get() {
        return this.festivalDesign?.lineupDetailPageShowAllPerformancesFont.getTypefaceWithDefault(this.context.font(R.font.montserrat_semibold))
    }

    val lineupDetailPageDateTimeFont: Typeface get() {
        return this.festivalDesign?.lineupDetailPageDateTimeFont.getTypefaceWithDefault(this.context.font(R.font.montserrat_semibold))
    }

    val lineupDetailPageLocationColor: Int get() {
        return this.festivalDesign?.lineupDetailPageLocationColor.getColorWithDefault(Color.WHITE)
    }

    val lineupDetailPageLocationFont: Typeface get() {
        return this.festivalDesign?.lineupDetailPageLocationFont.getTypefaceWithDefault(this.context.font(R.font.montserrat_semibold))
    }

    val lineupDetailPageTicketIconAndTextColor: Int get() {
        return this.festivalDesign?.lineupDetailPageTicketIconAndTextColor.getColorWithDefault(Color.BLACK)
    }

    val lineupDetailPageTicketBackgroundColor: Int get() {
        // Uses the same background resource as homeTicketBackgroundColor; the favourite button
        // below likewise reuses the home settings background resource.
        return this.festivalDesign?.lineupDetailPageTicketBackgroundColor.getColorWithDefault(this.context.color(R.color.festival_home_tickets_background))
    }

    val lineupDetailPageTicketFont: Typeface get() {
        return this.festivalDesign?.lineupDetailPageTicketFont.getTypefaceWithDefault(Typeface.DEFAULT)
    }

    val lineupDetailPageFavoriteIconAndTextColor: Int get() {
        return this.festivalDesign?.lineupDetailPageFavoriteIconAndTextColor.getColorWithDefault(Color.BLACK)
    }

    val lineupDetailPageFavoriteIconBackgroundColor: Int get() {
        return this.festivalDesign?.lineupDetailPageFavoriteIconBackgroundColor.getColorWithDefault(this.context.color(R.color.festival_home_settings_background))
    }

    val lineupDetailPageFavoriteFont: Typeface get() {
        return this.festivalDesign?.lineupDetailPageFavoriteFont.getTypefaceWithDefault(Typeface.DEFAULT)
    }

    val lineupDetailPageTitleColor: Int get() {
        return this.festivalDesign?.lineupDetailPageTitleColor.getColorWithDefault(Color.WHITE)
    }

    val lineupDetailPageTitleFont: Typeface get() {
        return this.festivalDesign?.lineupDetailPageTitleFont.getTypefaceWithDefault(Typeface.DEFAULT_BOLD)
    }

    val lineupDetailPageBodyColor: Int get() {
        return this.festivalDesign?.lineupDetailPageBodyColor.getColorWithDefault(Color.WHITE)
    }

    val lineupDetailPageBodyHyperlinkColor: Int get() {
        return this.festivalDesign?.lineupDetailPageBodyHyperlinkColor.getColorWithDefault(this.context.color(R.color.festivalYellow))
    }

    val lineupDetailPageBodyFontFamily: HashMap<Int, Typeface> get() {
        // Same JSON-based family resolution as the other body font family getters, with its own
        // field.
        return this.festivalDesign?.lineupDetailPageBodyFontFamily.getFontFamilyWithDefault()
    }

    val lineupDetailPageArtistMemberListSectionColor: Int get() {
        return this.festivalDesign?.lineupDetailPageArtistMemberListSectionColor.getColorWithDefault(Color.WHITE)
    }

    val lineupDetailPageArtistMemberListSectionFont: Typeface get() {
        return this.festivalDesign?.lineupDetailPageArtistMemberListSectionFont.getTypefaceWithDefault(this.context.font(R.font.montserrat_semibold))
    }

    val lineupDetailPageArtistMemberListItemTitleColor: Int get() {
        return this.festivalDesign?.lineupDetailPageArtistMemberListItemTitleColor.getColorWithDefault(Color.WHITE)
    }

    val lineupDetailPageArtistMemberListItemTitleFont: Typeface get() {
        return this.festivalDesign?.lineupDetailPageArtistMemberListItemTitleFont.getTypefaceWithDefault(this.context.font(R.font.montserrat_semibold))
    }

    fun getArtistMemberPageTitleColor(): Int {
        return this.festivalDesign?.artistMemberPageTitleColor.getColorWithDefault(Color.WHITE)
    }

    fun getArtistMemberPageTitleFont(): Typeface {
        return this.festivalDesign?.artistMemberPageTitleFont.getTypefaceWithDefault(Typeface.DEFAULT_BOLD)
    }

    fun getArtistMemberPageBodyColor(): Int {
        return this.festivalDesign?.artistMemberPageBodyColor.getColorWithDefault(Color.WHITE)
    }

    fun getArtistMemberPageBodyHyperlinkColor(): Int {
        return this.festivalDesign?.artistMemberPageBodyHyperlinkColor.getColorWithDefault(this.context.color(R.color.festivalYellow))
    }

    fun getArtistMemberPageBodyFontFamily(): HashMap<Int, Typeface> {
        // Returns a new style map per call; when the field is missing or malformed, each of the
        // four styles maps to the platform default for that style.
        return this.festivalDesign?.artistMemberPageBodyFontFamily.getFontFamilyWithDefault()
    }

    fun getArtistMemberArtistListSectionColor(): Int {
        return this.festivalDesign?.artistMemberArtistListSectionColor.getColorWithDefault(Color.WHITE)
    }

    fun getArtistMemberArtistListSectionFont(): Typeface {
        return this.festivalDesign?.artistMemberArtistListSectionFont.getTypefaceWithDefault(this.context.font(R.font.montserrat_semibold))
    }

    fun getArtistMemberArtistListItemTitleColor(): Int {
        return this.festivalDesign?.artistMemberArtistListItemTitleColor.getColorWithDefault(Color.WHITE)
    }

    fun getArtistMemberArtistListItemTitleFont(): Typeface {
        return this.festivalDesign?.artistMemberArtistListItemTitleFont.getTypefaceWithDefault(this.context.font(R.font.montserrat_semibold))
    }
    //endregion

    //region Filter Page
    fun filterPageCheckmarkColor(): Int {
        return this.festivalDesign?.filterPageCheckmarkColor.getColorWithDefault(this.context.color(R.color.festivalYellow))
    }

    fun filterPageApplyButtonBackgroundColor(): Int {
        return this.festivalDesign?.filterPageApplyButtonBackgroundColor.getColorWithDefault(this.context.color(R.color.festivalYellow))
    }

    fun filterPageApplyButtonTextColor(): Int {
        return this.festivalDesign?.filterPageApplyButtonTextColor.getColorWithDefault(this.context.color(R.color.textColor))
    }

    fun filterPageApplyButtonFont(): Typeface {
        return this.festivalDesign?.filterPageApplyButtonFont.getTypefaceWithDefault(this.context.font(R.font.montserrat_bold))
    }

    fun filterPageCloseIconColor(): Int {
        return this.festivalDesign?.filterPageCloseIconColor.getColorWithDefault(Color.WHITE)
    }
    //endregion

    //region Info Page
    fun getInfoPageTitleFont(): Typeface {
        return this.festivalDesign?.infoPageTitleFont.getTypefaceWithDefault(Typeface.create("sans-serif-medium", Typeface.NORMAL))
    }

    fun getInfoPageTitleColor(): Int {
        return this.festivalDesign?.infoPageTitleColor.getColorWithDefault(Color.WHITE)
    }

    fun getInfoPageListItemTitleFont(): Typeface {
        return this.festivalDesign?.infoPageListItemTitleFont.getTypefaceWithDefault(this.context.font(R.font.montserrat_semibold))
    }

    fun getInfoPageListItemTitleColor(): Int {
        return this.festivalDesign?.infoPageListItemTitleColor.getColorWithDefault(Color.WHITE)
    }

    fun getInfoDetailPageTitleFont(): Typeface {
        return this.festivalDesign?.infoDetailPageTitleFont.getTypefaceWithDefault(this.context.font(R.font.montserrat_bold))
    }

    fun getInfoDetailPageLocationTitleColor(): Int {
        return this.festivalDesign?.infoDetailPageLocationTitleColor.getColorWithDefault(Color.WHITE)
    }

    fun getInfoDetailPageLocationTitleFont(): Typeface {
        return this.festivalDesign?.infoDetailPageLocationTitleFont.getTypefaceWithDefault(this.context.font(R.font.montserrat_semibold))
    }

    fun getInfoDetailPageLocationSubtitleColor(): Int {
        return this.festivalDesign?.infoDetailPageLocationSubtitleColor.getColorWithDefault(Color.WHITE)
    }

    fun getInfoDetailPageLocationSubtitleFont(): Typeface {
        return this.festivalDesign?.infoDetailPageLocationSubtitleFont.getTypefaceWithDefault(Typeface.DEFAULT)
    }

    fun getInfoDetailPageLocationButtonIconAndTextColor(): Int {
        return this.festivalDesign?.infoDetailPageLocationButtonIconAndTextColor.getColorWithDefault(Color.BLACK)
    }

    fun getInfoDetailPageLocationButtonBackgroundColor(): Int {
        return this.festivalDesign?.infoDetailPageLocationButtonBackgroundColor.getColorWithDefault(Color.parseColor("#eff3cd"))
    }

    fun getInfoDetailPageButtonLocationFont(): Typeface {
        // Reads the infoDetailPageLocationButtonFont field, whose word order differs from this
        // function's name.
        return this.festivalDesign?.infoDetailPageLocationButtonFont.getTypefaceWithDefault(Typeface.DEFAULT)
    }

    fun getInfoDetailPageTitleColor(): Int {
        return this.festivalDesign?.infoDetailPageTitleColor.getColorWithDefault(Color.WHITE)
    }

    fun getInfoDetailPageBodyFontFamily(): HashMap<Int, Typeface> {
        return this.festivalDesign?.infoDetailPageBodyFontFamily.getFontFamilyWithDefault()
    }

    fun getInfoDetailPageBodyColor(): Int {
        return this.festivalDesign?.infoDetailPageBodyColor.getColorWithDefault(Color.WHITE)
    }

    fun getInfoDetailPageBodyHyperlinkColor(): Int {
        return this.festivalDesign?.infoDetailPageBodyHyperlinkColor.getColorWithDefault(this.context.color(R.color.festivalYellow))
    }
    //endregion

    //region Map Page
    val mapPageTitleFont: Typeface get() {
        return this.festivalDesign?.mapPageTitleFont.getTypefaceWithDefault(Typeface.create("sans-serif-medium", Typeface.NORMAL))
    }

    val mapIconColor: Int get() {
        // mapIconColor is the only getter here whose default is Color.GRAY.
        return this.festivalDesign?.mapIconColor.getColorWithDefault(Color.GRAY)
    }

    val mapActiveIconColor: Int get() {
        return this.festivalDesign?.mapActiveIconColor.getColorWithDefault(this.context.color(R.color.festivalYellow))
    }

    val mapLocationTitleFont: Typeface get() {
        return this.festivalDesign?.mapLocationTitleFont.getTypefaceWithDefault(this.context.font(R.font.montserrat_bold))
    }

    val mapLocationTitleColor: Int get() {
        return this.festivalDesign?.mapLocationTitleColor.getColorWithDefault(Color.WHITE)
    }

    val mapLocationPerformanceTitleColor: Int get() {
        return this.festivalDesign?.mapLocationPerformanceTitleColor.getColorWithDefault(Color.WHITE)
    }

    val mapLocationPerformanceTitleFont: Typeface get() {
        return this.festivalDesign?.mapLocationPerformanceTitleFont.getTypefaceWithDefault(this.context.font(R.font.montserrat_semibold))
    }

    val mapLocationPerformanceSubtitleColor: Int get() {
        return this.festivalDesign?.mapLocationPerformanceSubtitleColor.getColorWithDefault(Color.WHITE)
    }

    val mapLocationPerformanceSubtitleFont: Typeface get() {
        return this.festivalDesign?.mapLocationPerformanceSubtitleFont.getTypefaceWithDefault(Typeface.DEFAULT)
    }

    val mapLocationPerformanceFavoriteIconColor: Int get() {
        return this.festivalDesign?.mapLocationPerformanceFavoriteIconColor.getColorWithDefault(Color.parseColor("#ECF64F"))
    }
    //endregion

    //endregion

    //region Utils
    private fun String?.getColorWithDefault(default: Int): Int {
        // Null, empty and whitespace-only strings return the default before any parsing is tried.
        if (this.isNullOrBlank()) {
            return default
        }
        return try {
            // Color.parseColor accepts #RRGGBB, #AARRGGBB and a small set of color names, and
            // throws IllegalArgumentException otherwise. Example: "#80FFFFFF" gives 0x80FFFFFF,
            // while "#FFF" throws and the default is returned.
            Color.parseColor(this)

        } catch (illegalArgumentException: IllegalArgumentException) {
            default
        }
    }

    private fun String?.getTypefaceWithDefault(default: Typeface): Typeface {
        // A blank key skips the lookup; a key that resolves to no Typeface also yields the
        // default, so font failures never reach callers.
        if(this.isNullOrBlank()) {
            return default
        }
        return this.getTypefaceForKey() ?: default
    }

    /**
     * When omitted, the default map is rebuilt on each call and holds Typeface.defaultFromStyle
     * for NORMAL, ITALIC, BOLD and BOLD_ITALIC, so each caller gets its own map.
     */
    private fun String?.getFontFamilyWithDefault(default: HashMap<Int, Typeface> = hashMapOf(Typeface.NORMAL to Typeface.defaultFromStyle(Typeface.NORMAL), Typeface.ITALIC to Typeface.defaultFromStyle(Typeface.ITALIC), Typeface.BOLD to Typeface.defaultFromStyle(Typeface.BOLD), Typeface.BOLD_ITALIC to Typeface.defaultFromStyle(Typeface.BOLD_ITALIC))): HashMap<Int, Typeface> {
        if(this.isNullOrBlank()) {
            return default
        }

        // parse json object from string
        try {
            // The field must be a JSON object. Anything else, such as a bare font key, makes the
            // constructor throw JSONException, and the whole default family is returned.
            val json = JSONObject(this)

            // Each style is resolved on its own, so one bad entry only sends that style to its
            // default. Example: {"regular":"k1","bold":""} gives NORMAL from key k1 if that font
            // loads, BOLD from the default because its value is blank, and ITALIC and BOLD_ITALIC
            // from the default because they are absent.
            return hashMapOf(
                Typeface.NORMAL to json.getTypefaceFromJson(Typeface.NORMAL, default),
                Typeface.ITALIC to json.getTypefaceFromJson(Typeface.ITALIC, default),
                Typeface.BOLD to json.getTypefaceFromJson(Typeface.BOLD, default),
                Typeface.BOLD_ITALIC to json.getTypefaceFromJson(Typeface.BOLD_ITALIC, default)
            )
        } catch (jsonException: JSONException) {
            // Prints the parse error's stack trace and falls back for all four styles at once.
            jsonException.printStackTrace()
            return default
        }
    }

    private fun JSONObject.getTypefaceFromJson(fontStyle: Int, default: HashMap<Int, Typeface>): Typeface {
        // Maps the Typeface style constant to the JSON property name; any other style value
        // returns the NORMAL default at once.
        val fontStyleString = when(fontStyle) {
            Typeface.NORMAL -> "regular"
            Typeface.BOLD -> "bold"
            Typeface.ITALIC -> "italic"
            Typeface.BOLD_ITALIC -> "boldItalic"
            else -> return default[Typeface.NORMAL] ?: Typeface.DEFAULT
        }

        // Whatever stringNull returns, a blank value is turned into null here, so a missing result
        // and an empty property both take the default path.
        val fontForStyle = this.stringNull(fontStyleString)?.let{ if (it.isBlank()) null else it }
        if(fontForStyle == null) {
            // The fallback order is the style's own default, then the NORMAL default, then
            // Typeface.DEFAULT, so even a default map with missing entries still yields a
            // Typeface.
            return default[fontStyle] ?: default[Typeface.NORMAL] ?: Typeface.DEFAULT
        }

        // Uses the same fallback chain when the key names no loadable font.
        return fontForStyle.getTypefaceForKey() ?: default[fontStyle] ?: default[Typeface.NORMAL] ?: Typeface.DEFAULT
    }

    /**
     * Resolves a font key to a Typeface by checking the in-memory cache, then the
     * FestivalDesignFont row with that key and its file under filesDir/fonts. Returns null when
     * there is no row, the file is absent, or creating the Typeface throws; none of these outcomes
     * is cached.
     */
    private fun String.getTypefaceForKey(): Typeface? {
        // A cache hit avoids opening Realm; only non-null typefaces are ever stored.
        if (fonts.containsKey(this)) {
            return fonts[this]
        }
        // use closes the Realm when the block ends, whichever branch returns.
        return defaultRealm().use { realm ->
            realm.where(FestivalDesignFont::class.java).equalTo("key", this).findFirst()?.let { fontFromRealm ->
                try {
                    val fontFileLocation = File("${context.filesDir}/fonts/${fontFromRealm.fileSystemFileName}")
                    if(fontFileLocation.exists()){
                        // Builds the Typeface from the downloaded file; any exception it throws is
                        // caught below and turned into null.
                        val font = Typeface.createFromFile(fontFileLocation)
                        // Once cached, a key is not reloaded from disk for the life of this
                        // manager, even if the file is replaced.
                        fonts[this] = font
                        font
                    } else {
                        null
                    }
                } catch (exception: Exception) {
                    // Prints the stack trace and returns null so the caller's default applies.
                    exception.printStackTrace()
                    null
                }
            }
        }
    }

    private fun String?.getWithDefault(default: String): String {
        // Null and whitespace-only strings return the default; any other value is returned
        // unchanged, surrounding spaces included.
        if (this.isNullOrBlank()) {
            return default
        }
        return this
    }
    //endregion

    //region Cancellation
    fun cancel() {
        // Cancels both tracked requests; the design copy, the font cache and isLoaded are left
        // unchanged.
        this.festivalDesignRequest?.cancelRequest()
        this.downloadFontRequest?.cancelRequest()
    }
    //endregion

    //region Destruction
    fun onDestroy() {
        // Calls cancel() and nothing more; listeners and the cached design stay, so getters keep
        // returning values after this.
        this.cancel()
    }
    //endregion
}
