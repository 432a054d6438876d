/*
 * Shows one artist member in the artist detail layout and keeps it current. The festival and the
 * member are looked up once, on this screen's Realm, when the screen is constructed. updateViews
 * fills the header image, title, HTML text and a sorted list of the member's artists. It runs
 * again when the member object changes or the festival design updates. viewCreated registers both
 * listeners, and onDestroy removes them before closing the Realm.
 */
package com.selvalia.timesquare.screens.festival.artists

import android.view.View

import com.squareup.picasso.Picasso
import com.selvalia.timesquare.R
import com.selvalia.timesquare.extensions.defaultRealm
import com.selvalia.timesquare.extensions.fallback
import com.selvalia.timesquare.extensions.fitCenterCrop
import com.selvalia.timesquare.extensions.setHtmlText
import com.selvalia.timesquare.models.realm.festival.Festival
import com.selvalia.timesquare.models.realm.festival.FestivalArtist
import com.selvalia.timesquare.models.realm.festival.FestivalArtistMember
import com.selvalia.timesquare.screens.base.BaseScreen
import com.selvalia.timesquare.utils.DesignManager
import com.selvalia.timesquare.utils.FestivalDesignManager

import io.realm.RealmObjectChangeListener
import io.realm.Sort
import io.realm.kotlin.oneOf
import io.realm.kotlin.where

import java.util.Locale

import nl.selvalia.selvalia_extensions.drawable

import org.jetbrains.anko.linkTextColor
import org.jetbrains.anko.textColor

/**
 * An artist member of a festival (stored by the festival dashboard): image, title, text and the
 * line-up artists it belongs to, each opening its artist page. Shown in the artist detail view.
 */
class FestivalArtistMemberDetailScreen(val festivalArtistMemberId: Long, val festivalId: Long) : BaseScreen<FestivalArtistDetailScreenView>(), FestivalDesignManager.IDesignable {

	/**
	 * Lazy, so the design manager is fetched on first use in viewCreated rather than at
	 * construction.
	 */
	private val designManager by lazy { DesignManager.shared.getFestivalDesignManager(festivalId) }
	private val realm = defaultRealm()
	private val festival = realm.where<Festival>().equalTo("id", festivalId).findFirst()
	/**
	 * Null when the member is not stored. The screen then keeps its blank layout, because
	 * updateViews returns early.
	 */
	private val artistMember = realm.where<FestivalArtistMember>().equalTo("festivalId", festivalId).equalTo("id", festivalArtistMemberId).findFirst()
	private val artistsAdapter = FestivalArtistsAdapter()

	private val artistMemberChangeListener = RealmObjectChangeListener<FestivalArtistMember> { _, _ -> updateViews() }

	override fun createView() = FestivalArtistDetailScreenView(context)

	override fun viewCreated() {
		super.viewCreated()
		setupToolbar(true, "")
		view.toolbar?.navigationIcon = drawable(context, R.drawable.ic_back_white)
		view.backgroundImageView.festival = festival
		artistsAdapter.onItemClickListener = { navigator.navigateTo(FestivalArtistDetailScreen(it.id, festivalId)) }
		view.artistMembersRecyclerView.adapter = artistsAdapter
		// The listener is attached only when the member exists, which matches the null-safe
		// removal in onDestroy.
		artistMember?.addChangeListener(artistMemberChangeListener)
		designManager.addUpdateListener(this)
		updateViews()
		// updateDesign calls updateViews again, so the views are filled twice during creation.
		updateDesign()
	}

	override fun updateDesign() {
		view.titleTextView.textColor = designManager.getArtistMemberPageTitleColor()
		view.titleTextView.typeface = designManager.getArtistMemberPageTitleFont()
		view.textTextView.textColor = designManager.getArtistMemberPageBodyColor()
		view.textTextView.linkTextColor = designManager.getArtistMemberPageBodyHyperlinkColor()
		artistsAdapter.updateDesign(designManager.getArtistMemberArtistListItemTitleColor(), designManager.getArtistMemberArtistListItemTitleFont(),
				designManager.getArtistMemberArtistListSectionColor(), designManager.getArtistMemberArtistListSectionFont(), designManager.getLineupArtistFavoriteIconColor())
		// The body font is applied by setHtmlText.
		updateViews()
	}

	private fun updateViews() {
		// A member deleted from Realm after the lookup becomes invalid, and the views then keep
		// their last content.
		val member = artistMember?.takeIf { it.isValid } ?: return
		// A blank imageUrl is passed as null instead of as an empty path.
		Picasso.get()
				.load(member.imageUrl.takeIf { it.isNotBlank() })
				.fitCenterCrop()
				.fallback(R.drawable.placeholder_image)
				.into(view.headerImageView)
		view.titleTextView.text = member.title
		view.textTextView.setHtmlText(member.text, navigator, designManager.getArtistMemberPageBodyFontFamily())
		// Keeps only this festival's artists whose ids appear in member.artistsIds, sorted by
		// title from A to Z. An id with no stored artist is simply left out of the list.
		val artists = realm.where<FestivalArtist>()
				.equalTo("festivalId", festivalId)
				.oneOf("id", member.artistsIds.toTypedArray())
				.sort("title", Sort.ASCENDING)
				.findAll()
		val sectionTitle = festival?.getLineUpTitleOrDefault(context) ?: context.getString(R.string.festival_tab_line_up)
		// Locale.ROOT keeps the uppercasing independent of the device language. The second list
		// passed here is empty.
		artistsAdapter.updateItems(context, artists, listOf(), sectionTitle.uppercase(Locale.ROOT))
		// The list is hidden when no artists match.
		view.artistMembersRecyclerView.visibility = if (artists.isEmpty()) View.GONE else View.VISIBLE
	}

	override fun onDestroy() {
		super.onDestroy()
		view.backgroundImageView.festival = null
		// Listeners are removed before the Realm is closed, while the member object can still be
		// used.
		artistMember?.removeChangeListener(artistMemberChangeListener)
		designManager.removeUpdateListener(this)
		realm.close()
	}
}
