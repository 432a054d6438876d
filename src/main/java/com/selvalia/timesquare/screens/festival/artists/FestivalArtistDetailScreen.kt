/*
 * Shows the detail page for one festival artist, built from a Realm cache and refreshed from the
 * network. viewCreated looks the artist up in Realm; if it is there, the screen attaches change
 * listeners and fills every view through setupViews. A FestivalArtistItemRequest is then always
 * enqueued, and a changed result re-queries the artist and runs setupViews again. Realm listeners
 * call narrower update methods for the fields or result sets that changed. All queries and
 * listeners share one Realm instance, which is opened at construction and closed in onDestroy only
 * after every listener is removed.
 */
package com.selvalia.timesquare.screens.festival.artists

import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.squareup.picasso.Picasso
import com.selvalia.timesquare.R
import com.selvalia.timesquare.extensions.defaultRealm
import com.selvalia.timesquare.extensions.fallback
import com.selvalia.timesquare.extensions.fitCenterCrop
import com.selvalia.timesquare.extensions.isMainTimeSquareApp
import com.selvalia.timesquare.extensions.lparamsMargin
import com.selvalia.timesquare.extensions.setHtmlText
import com.selvalia.timesquare.models.realm.Favorite
import com.selvalia.timesquare.models.realm.festival.Festival
import com.selvalia.timesquare.models.realm.festival.FestivalArtist
import com.selvalia.timesquare.models.realm.festival.FestivalArtistCategory
import com.selvalia.timesquare.models.realm.festival.FestivalArtistMember
import com.selvalia.timesquare.models.realm.festival.FestivalDay
import com.selvalia.timesquare.models.realm.festival.FestivalGig
import com.selvalia.timesquare.models.realm.festival.FestivalMapItem
import com.selvalia.timesquare.models.realm.festival.FestivalSettings
import com.selvalia.timesquare.networking.RequestManager
import com.selvalia.timesquare.networking.requests.BaseRequest
import com.selvalia.timesquare.screens.artist.tabbar.ArtistAppScreen
import com.selvalia.timesquare.screens.base.BaseScreen
import com.selvalia.timesquare.screens.festival.map.FestivalMapScreen
import com.selvalia.timesquare.screens.festival.tabbar.FestivalAppScreen
import com.selvalia.timesquare.utils.Analytics
import com.selvalia.timesquare.utils.DesignManager
import com.selvalia.timesquare.utils.FestivalDesignManager
import io.realm.ObjectChangeSet
import io.realm.RealmChangeListener
import io.realm.RealmObjectChangeListener
import io.realm.RealmResults
import io.realm.Sort
import io.realm.kotlin.oneOf
import io.realm.kotlin.where
import nl.selvalia.selvalia_extensions.drawable
import nl.selvalia.selvalia_extensions.startActivityIfFound
import nl.selvalia.selvalia_extensions.webIntent
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linkTextColor
import org.jetbrains.anko.textColor
import org.jetbrains.anko.wrapContent
import java.util.Locale

/**
 * When loadFestival is false, festival stays null. That hides the member list, turns off
 * stage-to-map navigation and analytics, passes no navigator for HTML text, and shows a button
 * into FestivalAppScreen. useBackup is only forwarded to the artist request.
 */
class FestivalArtistDetailScreen(private var festivalArtistId: Long, val festivalId: Long, val useBackup: Boolean = true, val loadFestival: Boolean = true) : BaseScreen<FestivalArtistDetailScreenView>(), FestivalDesignManager.IDesignable {

    /**
     * Lazy, so the festival design manager is first fetched when viewCreated registers this screen
     * as an update listener.
     */
    private val designManager by lazy { DesignManager.shared.getFestivalDesignManager(festivalId) }

    /**
     * Opened when the screen is constructed and shared by every query, result set and listener
     * below; onDestroy closes it, so nothing may touch these Realm objects after that.
     */
    private val realm = defaultRealm()
    /**
     * Null either when loadFestival is false or when no Festival row with festivalId exists. Every
     * festival-dependent feature checks for this.
     */
    private val festival: Festival? = if (loadFestival) {
        realm.where<Festival>()
                .equalTo("id", festivalId)
                .findFirst()
    } else
        null
    private val festivalGigAdapter: FestivalGigDetailAdapter by lazy { FestivalGigDetailAdapter() }
    private val festivalArtistMembersAdapter: FestivalArtistMembersAdapter by lazy { FestivalArtistMembersAdapter() }
    /**
     * Live results whose changes trigger updateGigs; they are also handed to the gig adapter with
     * each data update.
     */
    private val festivalMapItems = realm.where<FestivalMapItem>().equalTo("festivalId", festivalId).findAll()
    /**
     * Initialised here, after realm and festival, because getGigs reads both and Kotlin runs
     * property initialisers in declaration order.
     */
    private val festivalGigItems = getGigs()
    private val festivalSettings = FestivalSettings.obtain(realm, festivalId)
    /**
     * Categories of this festival whose artistsIds list contains this artist, ordered by
     * sortOrder; the live results drive updateCategories.
     */
    private val festivalArtistCategories = realm
            .where<FestivalArtistCategory>()
            .equalTo("festivalId", festivalId)
            .equalTo("artistsIds", festivalArtistId)
            .sort("sortOrder", Sort.ASCENDING)
            .findAll()
    /**
     * Null until the artist is found in Realm, either in viewCreated or after a successful
     * request. Update paths either check it or take the artist as a parameter.
     */
    private var festivalArtist: FestivalArtist? = null

    /**
     * Kept so that a request still in flight blocks a new one in requestFestivalArtist.
     */
    private var festivalArtistRequest: FestivalArtistItemRequest? = null
    /**
     * Assigned in setupViews, which runs before the change listeners that call updateShareTextView
     * can fire.
     */
    private lateinit var shareMenuItem: MenuItem
    /**
     * Remembers the last value given to setLoading, so the loader is only toggled when the value
     * actually changes.
     */
    private var isLoading = false
    /**
     * The first onStart is skipped because viewCreated (or the first successful request) already
     * logs the visit.
     */
    private var firstOnStart: Boolean = true

    private val festivalChangeListener = RealmObjectChangeListener<Festival> { _, changeSet ->
        festivalChanged(changeSet)
    }

    private val festivalMapItemsListener = RealmChangeListener<RealmResults<FestivalMapItem>> {
        updateGigs()
    }

    private val festivalGigsListeners = RealmChangeListener<RealmResults<FestivalGig>> {
        updateGigs()
    }

    private val festivalArtistChangeListener = RealmObjectChangeListener<FestivalArtist> { _, changeSet ->
        updateFestivalViews(changeSet)
    }

    /**
     * Only changes to disabledPartnersIds refresh the partners; other settings changes are
     * ignored.
     */
    private val festivalSettingsChangeListener = RealmObjectChangeListener<FestivalSettings> { _, changeSet ->
        if (changeSet?.isFieldChanged("disabledPartnersIds") == true) {
            festivalArtist?.let { updatePartners(it) }
        }
    }

    private val festivalArtistCategoriesListener = RealmChangeListener<RealmResults<FestivalArtistCategory>> {
        updateCategories()
    }

    /**
     * Festival id and constructor id are the same value whenever festival is loaded, since
     * festival is queried by festivalId. The startTimestamp order here is replaced by
     * getSortedGigs.
     */
    private fun getGigs(): RealmResults<FestivalGig> = realm.where<FestivalGig>()
            .equalTo("festivalId", festival?.id ?: festivalId)
            .equalTo("artistId", festivalArtistId)
            .sort("startTimestamp", Sort.ASCENDING)
            .findAll()

    // Sorts by day start, then by gig start time, then by title
    private fun getSortedGigs(): MutableList<FestivalGig> {
        // Copies the live results into a plain list so they can be sorted in memory without
        // touching Realm ordering.
        val gigs = mutableListOf<FestivalGig>().apply { addAll(getGigs()) }
        // The comparator calls getDayStartTimestamp many times per sort, so each dayId is queried
        // from Realm only once per getSortedGigs call.
        val dayStartTimestampCache = mutableMapOf<Long, Long>()
        fun getDayStartTimestamp(gig: FestivalGig): Long {
            var dayStartTimestamp = dayStartTimestampCache[gig.dayId]
            if (dayStartTimestamp == null) {
                val day = realm.where<FestivalDay>().equalTo("id", gig.dayId).findFirst()
                // A gig whose day is missing gets 0 and so sorts before gigs with a known day.
                dayStartTimestamp = day?.startTimestamp ?: 0
                dayStartTimestampCache[gig.dayId] = dayStartTimestamp
            }
            return dayStartTimestamp
        }

        // Example: gig A is on a day starting at 1000 and begins at 1500, while gig B is on the
        // same day and begins at 1200, so B comes first. If either start were 0, the two would be
        // ordered by title instead.
        gigs.sortWith(Comparator { gig1, gig2 ->
            val dayStart1 = getDayStartTimestamp(gig1)
            val dayStart2 = getDayStartTimestamp(gig2)
            if (dayStart1 != dayStart2) {
                return@Comparator when {
                    dayStart1 > dayStart2 -> 1
                    else -> -1
                }
            }
            // The time comparison is used only when both gigs have a positive start that differs;
            // a zero start on either side falls through to the title comparison.
            if (gig1.startTimestamp > 0 && gig2.startTimestamp > 0 && gig1.startTimestamp != gig2.startTimestamp) {
                return@Comparator when {
                    gig1.startTimestamp > gig2.startTimestamp -> 1
                    else -> -1
                }
            }
            // Plain String.compareTo, which is case-sensitive and compares character codes.
            gig1.title.compareTo(gig2.title)
        })

        return gigs
    }

    /**
     * Checks each gig against Favorite one at a time; the returned ids keep the order of the given
     * gigs.
     */
    private fun getFavoriteGigIds(gigs: List<FestivalGig>): List<Long> {
        val ids = mutableListOf<Long>()
        for (gig in gigs) {
            if (Favorite.isFavorite(realm, gig))
                ids.add(gig.id)
        }
        return ids
    }

    override fun createView() = FestivalArtistDetailScreenView(context)

    /**
     * The order of steps matters here. The adapters are connected before any data arrives, the
     * cached artist (if any) is rendered, and only then is the network request sent and the design
     * applied.
     */
    override fun viewCreated() {
        super.viewCreated()
        designManager.addUpdateListener(this)
        setupToolbar(true, "")
        view.toolbar?.let {
            it.navigationIcon = drawable(context, R.drawable.ic_back_white)
        }
        connectAdapterToViews()
        view.backgroundImageView.festival = festival
        festival?.addChangeListener(festivalChangeListener)
        // If there is no cached row, nothing is rendered yet and the map-item, gig and settings
        // listeners are attached later in the request's onSuccess.
        festivalArtist = realm.where<FestivalArtist>().equalTo("festivalId", festivalId).equalTo("id", festivalArtistId).findFirst()
        festivalArtist?.let {
            it.addChangeListener(festivalArtistChangeListener)
            festivalMapItems.addChangeListener(festivalMapItemsListener)
            festivalGigItems.addChangeListener(festivalGigsListeners)
            festivalSettings.addChangeListener(festivalSettingsChangeListener)
            logArtistVisited()
            setupViews(it)
        }
        // Sent even when a cached artist exists; the cached view stays until a changed result
        // re-renders it.
        requestFestivalArtist(festivalArtistId)
        // Attached whether or not the artist exists, so categories update even while the screen
        // waits for the request.
        festivalArtistCategories.addChangeListener(festivalArtistCategoriesListener)
        updateDesign()
    }

    /**
     * Runs at start and whenever the design manager reports a change, because this screen
     * registers itself as an update listener in viewCreated.
     */
    override fun updateDesign() {
        view.titleTextView.textColor = designManager.lineupDetailPageTitleColor
        view.titleTextView.typeface = designManager.lineupDetailPageTitleFont
        view.playImageView.imageTintList = ColorStateList.valueOf(designManager.homePlayVideoIconColor)
        festivalGigAdapter.updateDesign(designManager.lineupDetailPageDateTimeColor,
                designManager.lineupDetailPageDateTimeFont,
                designManager.lineupDetailPageLocationColor,
                designManager.lineupDetailPageLocationFont,
                designManager.lineupDetailPageTicketBackgroundColor,
                designManager.lineupDetailPageTicketIconAndTextColor,
                designManager.lineupDetailPageTicketFont,
                designManager.lineupDetailPageFavoriteIconBackgroundColor,
                designManager.lineupDetailPageFavoriteIconAndTextColor,
                designManager.lineupDetailPageFavoriteFont,
                designManager.lineupDetailPageShowAllPerformancesColor,
                designManager.lineupDetailPageShowAllPerformancesFont)
        view.gigView.updateDesign(designManager.lineupDetailPageDateTimeColor,
                designManager.lineupDetailPageDateTimeFont,
                designManager.lineupDetailPageLocationColor,
                designManager.lineupDetailPageLocationFont,
                designManager.lineupDetailPageTicketBackgroundColor,
                designManager.lineupDetailPageTicketIconAndTextColor,
                designManager.lineupDetailPageTicketFont,
                designManager.lineupDetailPageFavoriteIconBackgroundColor,
                designManager.lineupDetailPageFavoriteIconAndTextColor,
                designManager.lineupDetailPageFavoriteFont)
        view.textTextView.textColor = designManager.lineupDetailPageBodyColor
        view.textTextView.linkTextColor = designManager.lineupDetailPageBodyHyperlinkColor
        // The text is re-rendered, not just recoloured, because setHtmlText receives the body font
        // family from the design manager.
        festivalArtist?.let { updateTextView(it) }
        view.categoriesTextView.textColor = designManager.listItemTitleColor()
        view.categoriesTextView.typeface = designManager.listItemTitleFont()
        festivalArtistMembersAdapter.updateDesign(designManager.lineupDetailPageArtistMemberListItemTitleColor,
                designManager.lineupDetailPageArtistMemberListItemTitleFont,
                designManager.lineupDetailPageArtistMemberListSectionColor,
                designManager.lineupDetailPageArtistMemberListSectionFont)
    }

    /**
     * Only a change to artistMembersTitle is handled; other festival field changes are ignored.
     */
    private fun festivalChanged(changeSet: ObjectChangeSet?) {
        if (changeSet?.isFieldChanged("artistMembersTitle") == true) {
            updateArtistMembersTitle()
        }
    }

    /**
     * Each changed field maps to its own update method, and several can run in one callback when
     * several fields change together.
     */
    private fun updateFestivalViews(changeSet: ObjectChangeSet?) {
        if (festivalArtist == null || changeSet == null) return

        if (changeSet.isFieldChanged("imageUrl"))
            updateHeaderImageView(festivalArtist!!)
        if (changeSet.isFieldChanged("shareText"))
            updateShareTextView(festivalArtist!!)
        if (changeSet.isFieldChanged("videoUrl"))
            updateVideoView(festivalArtist!!)
        if (changeSet.isFieldChanged("text"))
            updateTextView(festivalArtist!!)
        if (changeSet.isFieldChanged("title"))
            updateTitleView(festivalArtist!!)
        if (changeSet.isFieldChanged("linksJson"))
            updateLinksView(festivalArtist!!)
        if (changeSet.isFieldChanged("partnersIds"))
            updatePartners(festivalArtist!!)
        if (changeSet.isFieldChanged("membersIds"))
            updateArtistMembers(festivalArtist!!)
    }

    /**
     * Resetting first keeps repeated calls from stacking duplicate partner views.
     */
    private fun updatePartners(festivalArtist: FestivalArtist) {
        view.partnersLayout.resetAll()
        view.partnersLayout.addAllPartners(festivalArtist.partners)
    }

    private fun updateArtistMembersTitle() {
        festival?.let {
            // Locale.ROOT keeps the uppercase form the same on every device locale.
            val title = it.getArtistMembersTitleOrDefault(context).toUpperCase(Locale.ROOT)
            festivalArtistMembersAdapter.setArtistMembersSectionTitle(title)
        }
    }

    /**
     * Members are shown only when the festival is loaded; otherwise the list is hidden and no
     * query runs.
     */
    private fun updateArtistMembers(festivalArtist: FestivalArtist) {
        if (festival == null) {
            view.artistMembersRecyclerView.visibility = View.GONE
            return
        }
        // Matches members by the artist's membersIds and orders them by title; the list is hidden
        // when the query finds none.
        val artistMembers = realm.where<FestivalArtistMember>()
                .oneOf("id", festivalArtist.membersIds.toTypedArray())
                .sort("title", Sort.ASCENDING)
                .findAll()
        festivalArtistMembersAdapter.updateItems(context, artistMembers)
        view.artistMembersRecyclerView.visibility = if (artistMembers.size > 0) View.VISIBLE else View.GONE
    }

    /**
     * Rebuilds all link icons on every call, so removeAllViews must come first or icons would
     * repeat.
     */
    private fun updateLinksView(festivalArtist: FestivalArtist) = with(view) {
        linksLinearLayout.removeAllViews()
        val linksArray = festivalArtist.getLinksArray()
        for (link in linksArray) {
            val resource = link.getImageForType(linksLinearLayout.context)
            // A link is skipped when its type has no icon, and TimeSquare-type links are shown
            // only inside the main TimeSquare app.
            if (resource != null && (!link.isTypeTimeSquare || isMainTimeSquareApp())) {
                linksLinearLayout.imageView {
                    setColorFilter(Color.WHITE)
                    setOnClickListener {
                        try {
                            if (link.isTypeTimeSquare) {
                                // A TimeSquare link value is read as an artist id; a value that
                                // does not parse as a Long does nothing.
                                link.value.toLongOrNull()?.let { artistId ->
                                    navigator.navigateTo(ArtistAppScreen(artistId))
                                }
                            } else {
                                context.startActivityIfFound(link.value.webIntent())
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    setImageDrawable(resource)
                }.lparamsMargin(wrapContent, linksLinearLayout.dip(30)) { horizontalMargin = linksLinearLayout.dip(8) }
            }
        }
        // The scroll view is hidden when no link passed the filter above.
        linksScrollView.visibility = if (linksLinearLayout.childCount > 0) View.VISIBLE else View.GONE
    }

    private fun connectAdapterToViews() = with(view) {
        gigRecyclerView.adapter = festivalGigAdapter
        // Opens the map only when the festival is loaded and at least one festivalStage map item
        // points at the gig's stage.
        festivalGigAdapter.onStageClickListener = { gig ->
            if (festival != null) {
                val mapItemCount = realm.where<FestivalMapItem>()
                        .equalTo("festivalId", festival.id)
                        .equalTo("type", "festivalStage")
                        .equalTo("objectId", gig.stageId)
                        .count()
                if (mapItemCount > 0L) {
                    navigator.navigateTo(FestivalMapScreen(festival, gig.stageId))
                }
            }
        }
        // Toggles the favorite first, so the analytics event records the new state.
        festivalGigAdapter.onFavoriteClickListener = { gig ->
            gig.changeFavoriteSetting(context, realm)
            festival?.let { Analytics.logFestivalGigFavoritePressed(context, gig, it, Favorite.isFavorite(realm, gig)) }
        }
        festivalGigAdapter.onTicketClickListener = { gig ->
            festival?.let { Analytics.logFestivalGigTicketLinkPressed(context, gig, it) }
            context.startActivityIfFound(gig.ticketUrl.webIntent())
        }
        festivalArtistMembersAdapter.onItemClickListener = { festivalArtistMember ->
            navigator.navigateTo(FestivalArtistMemberDetailScreen(festivalArtistMember.id, festivalId))
        }
        artistMembersRecyclerView.adapter = festivalArtistMembersAdapter
    }

    private fun updateTitleView(festivalArtist: FestivalArtist) {
        view.titleTextView.text = festivalArtist.title
    }

    private fun updateTextView(festivalArtist: FestivalArtist) {
        // Links in the body can navigate only when a festival is loaded; otherwise null is passed
        // as the navigator.
        view.textTextView.setHtmlText(festivalArtist.text, if (festival == null) null else navigator, designManager.lineupDetailPageBodyFontFamily)
    }

    private fun logArtistVisited() {
        // Both objects are required, so the visit is logged only once the artist has been found.
        if (festival != null && festivalArtist != null)
            Analytics.logFestivalArtistVisited(context, festivalArtist!!, festival)
    }

    /**
     * Always rebuilds the whole sorted list and favorite ids. With no gigs, it shows the
     * placeholder gig view whose favorite button marks the artist itself as a FESTIVAL_ARTIST
     * favorite.
     */
    private fun updateGigs() {
        val gigs = getSortedGigs()
        val favoriteGigIds = getFavoriteGigIds(gigs)
        festivalGigAdapter.updateData(gigs, favoriteGigIds, festivalMapItems)
        if (gigs.size == 0) {
            // The click handler uses this captured artist, not whatever festivalArtist holds at
            // click time. A later setupViews call replaces the handler.
            val artist = festivalArtist
            artist?.let { view.gigView.favoriteTSImageButton.isChecked = Favorite.isFavorite(realm, it) }
            view.gigView.visibility = View.VISIBLE
            view.gigView.favoriteTSImageButton.setOnClickListener {
                if (artist != null) {
                    Favorite.changeFavoriteStatus(realm, Favorite.FESTIVAL_ARTIST, artist.id)
                    view.gigView.favoriteTSImageButton.isChecked = Favorite.isFavorite(realm, artist)
                    festival?.let { Analytics.logFestivalArtistTBAFavoritePressed(context, artist, it, Favorite.isFavorite(realm, artist)) }
                }
            }
        } else {
            view.gigView.visibility = View.GONE
        }
    }

    private fun updateHeaderImageView(festivalArtist: FestivalArtist) {
        // A blank URL becomes null, so Picasso starts no request and the header falls back to the
        // placeholder drawable.
        Picasso.get()
                .load(festivalArtist.imageUrl.takeIf { it.isNotBlank() })
                .fitCenterCrop()
                .fallback(R.drawable.placeholder_image)
                .into(view.headerImageView)
    }

    private fun updateVideoView(festivalArtist: FestivalArtist) {
        if (festivalArtist.videoUrl.isNotBlank()) {
            view.playImageView.visibility = View.VISIBLE
            view.playImageView.setOnClickListener {
                context.startActivityIfFound(festivalArtist.videoUrl.webIntent())
            }
        } else {
            view.playImageView.visibility = View.GONE
        }
    }

    private fun updateShareTextView(festivalArtist: FestivalArtist) {
        // Visible only in the main TimeSquare app and only when the artist has share text.
        shareMenuItem.isVisible = isMainTimeSquareApp() && festivalArtist.shareText.isNotBlank()
    }

    private fun updateCategories() {
        // joinToString uses ", " by default, so categories "Rock" and "Pop" become "Rock, Pop"
        // inside the formatted string.
        view.categoriesContainer.visibility = if (festivalArtistCategories.isEmpty()) View.GONE else View.VISIBLE
        val categories = festivalArtistCategories.joinToString { it.title }
        view.categoriesTextView.text = context.getString(R.string.artist_detail_categories, categories)
    }

    /**
     * Can run more than once (from viewCreated and after each changed request), so every step
     * below must be safe to repeat.
     */
    private fun setupViews(festivalArtist: FestivalArtist) = with(view) {
        toolbar?.let {
            it.menu?.let { menu ->
                menu.clear()
                shareMenuItem = menu.add(context.getString(R.string.share_intent_title)).apply {
                    // Starts hidden; updateShareTextView decides visibility after the item exists.
                    isVisible = false
                    setIcon(R.drawable.ic_share_white)
                    setOnMenuItemClickListener {
                        val sendIntent = Intent()
                        sendIntent.action = Intent.ACTION_SEND
                        // Reads the share text of the artist passed to this call when the item is
                        // tapped.
                        sendIntent.putExtra(Intent.EXTRA_TEXT, festivalArtist.shareText)
                        sendIntent.type = "text/plain"
                        val shareIntent = Intent.createChooser(sendIntent, context.getString(R.string.share_intent_title))
                        ContextCompat.startActivity(context, shareIntent, null)
                        true
                    }
                    setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                }
            }
        }
        // These run after the menu block because updateShareTextView needs shareMenuItem to be
        // assigned.
        updateGigs()
        updateHeaderImageView(festivalArtist)
        updateTextView(festivalArtist)
        updateTitleView(festivalArtist)
        updateVideoView(festivalArtist)
        updateShareTextView(festivalArtist)
        updateLinksView(festivalArtist)
        updatePartners(festivalArtist)
        updateArtistMembersTitle()
        updateArtistMembers(festivalArtist)
        updateCategories()
        // Without a loaded festival, this shows a button that opens the full festival app for
        // festivalId.
        if (!loadFestival) {
            linkButtonTextView.visibility = View.VISIBLE
            linkButtonTextView.setOnClickListener { navigator.navigateTo(FestivalAppScreen(festivalId)) }
        }
    }

    private fun requestFestivalArtist(artistId: Long) {
        // Returns while an earlier request exists and has not reached DONE, so only one request
        // runs at a time.
        if (festivalArtistRequest != null && festivalArtistRequest!!.state != BaseRequest.State.DONE)
            return
        // Shows the spinner only when no artist is cached yet; see setLoading.
        setLoading(true)
        festivalArtistRequest = FestivalArtistItemRequest(RequestManager.instance, festivalId, artistId, useBackup)
        festivalArtistRequest!!.setCallback(object : FestivalArtistItemRequest.Callback {
            override fun onSuccess(isChanged: Boolean) {
                setLoading(false)
                // An unchanged result only hides the loader; the cached views stay as they are.
                if (isChanged) {
                    val isFirstTimeLoading = festivalArtist == null
                    // Listeners are removed from the old object before the field is replaced, so
                    // the old row stops driving updates.
                    festivalArtist?.removeAllChangeListeners()
                    festivalArtist = realm.where<FestivalArtist>().equalTo("festivalId", festivalId).equalTo("id", artistId).findFirst()

                    if (festivalArtist != null) {
                        if (isFirstTimeLoading) {
                            logArtistVisited()
                            // Attached here only when viewCreated found no artist, which keeps
                            // these listeners from being registered twice.
                            festivalMapItems.addChangeListener(festivalMapItemsListener)
                            festivalGigItems.addChangeListener(festivalGigsListeners)
                            festivalSettings.addChangeListener(festivalSettingsChangeListener)
                        }
                        festivalArtist!!.addChangeListener(festivalArtistChangeListener)

                        setupViews(festivalArtist!!)
                    } else {
                        // A successful request that still leaves no artist in Realm is handled
                        // like a failed one.
                        onFailure()
                    }
                }
            }

            override fun onFailure() {
                // The error dialog appears only when there is nothing to show, the view is
                // attached and the activity is not finishing. It cannot be dismissed; Cancel
                // leaves the screen and Retry sends the request again.
                if (festivalArtist == null && view.isAttachedToWindow) {
                    val isFinishing = (context as? Activity)?.isFinishing ?: false
                    if (!isFinishing) {
                        val builder = AlertDialog.Builder(context)
                        builder.setCancelable(false)
                        builder.setTitle(R.string.request_error_title)
                        builder.setMessage(R.string.request_error)
                        builder.setNegativeButton(builder.context.getString(R.string.cancel)) { _, _ ->
                            navigator.goBack()
                        }
                        builder.setPositiveButton(builder.context.getString(R.string.retry)) { _, _ ->
                            requestFestivalArtist(artistId)
                        }
                        builder.show()
                    }
                }
                // Runs on every failure path, so the spinner never stays on after an error.
                setLoading(false)
            }
        })
        festivalArtistRequest?.enqueue()
    }

    /**
     * Example: setLoading(true) with a cached artist sets isLoading but still calls hideLoader, so
     * no spinner appears over content.
     */
    private fun setLoading(value: Boolean) {
        if (isLoading != value) {
            isLoading = value
            if (value && festivalArtist == null)
                showLoader()
            else
                hideLoader()
        }
    }

    fun showLoader() {
        with(view) {
            progressWheel.spin()
            progressWheel.visibility = View.VISIBLE
        }
    }

    fun hideLoader() {
        with(view) {
            progressWheel.stopSpinning()
            progressWheel.visibility = View.GONE
        }
    }

    /**
     * Later starts, such as returning to this screen, log the visit again; the first start is
     * already covered by viewCreated.
     */
    override fun onStart() {
        super.onStart()
        if (!firstOnStart) {
            logArtistVisited()
        }
        firstOnStart = false
    }

    /**
     * Every listener is removed before realm.close, since Realm objects cannot be used once their
     * Realm is closed.
     */
    override fun onDestroy() {
        super.onDestroy()
        view.backgroundImageView.festival = null
        festival?.removeChangeListener(festivalChangeListener)
        festivalArtist?.removeAllChangeListeners()
        festivalMapItems.removeAllChangeListeners()
        festivalGigItems.removeAllChangeListeners()
        festivalSettings.removeAllChangeListeners()
        festivalArtistCategories.removeAllChangeListeners()
        realm.close()
        designManager.removeUpdateListener(this)
    }
}
