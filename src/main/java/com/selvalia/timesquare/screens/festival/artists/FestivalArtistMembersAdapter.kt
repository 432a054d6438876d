/*
 * Feeds a RecyclerView with one section row followed by one row per artist member, reusing the
 * artist list's section holder and row view. updateItems replaces the data and updateDesign
 * replaces the colors and fonts; both rebind every row. A click on a row passes its member to
 * onItemClickListener. Row 0 is always the section, so each member row sits at its list index plus
 * one.
 */
package com.selvalia.timesquare.screens.festival.artists

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso
import com.selvalia.timesquare.R
import com.selvalia.timesquare.adapters.EmptyAdapter
import com.selvalia.timesquare.extensions.fallback
import com.selvalia.timesquare.extensions.fitCenterCrop
import com.selvalia.timesquare.models.realm.festival.FestivalArtistMember

import org.jetbrains.anko.textColor

/**
 * A section title (artistMembersSectionTitle) over the artist members, in rows like the line-up's.
 */
class FestivalArtistMembersAdapter : EmptyAdapter<RecyclerView.ViewHolder>() {

	private var members: List<FestivalArtistMember> = listOf()

	var onItemClickListener: ((FestivalArtistMember) -> Unit)? = null

	/**
	 * Renames the property setter on the JVM. Without this, it would clash with the explicit
	 * setArtistMembersSectionTitle(String) below, which has the same signature.
	 */
	@set:JvmName("assignArtistMembersSectionTitle")
	var artistMembersSectionTitle = ""
		set(value) {
			field = value
			notifyDataSetChanged()
		}

	fun setArtistMembersSectionTitle(title: String) { artistMembersSectionTitle = title }

	private var titleColor = Color.WHITE
	private var titleFont = Typeface.DEFAULT
	private var sectionColor = Color.WHITE
	private var sectionFont = Typeface.DEFAULT

	fun updateItems(context: Context, artistMembers: List<FestivalArtistMember>) {
		members = artistMembers
		notifyDataSetChanged()
	}

	fun updateDesign(titleColor: Int, titleFont: Typeface, sectionColor: Int, sectionFont: Typeface) {
		this.titleColor = titleColor
		this.titleFont = titleFont
		this.sectionColor = sectionColor
		this.sectionFont = sectionFont
		notifyDataSetChanged()
	}

	/**
	 * With no members there are no rows at all, not even a lone section. Example: 3 members give 4
	 * rows, with positions 1 to 3 holding members 0 to 2.
	 */
	override fun getItemCount() = if (members.isEmpty()) 0 else members.size + 1

	override fun getItemViewType(position: Int) = if (position == 0) FestivalArtistsAdapter.SECTION else FestivalArtistsAdapter.ITEM

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		if (viewType == FestivalArtistsAdapter.SECTION) {
			return FestivalArtistSectionViewHolder(parent.context)
		}
		return object : RecyclerView.ViewHolder(FestivalArtistViewHolder.FestivalArtistViewHolderView(parent.context)) {}.apply {
			itemView.setOnClickListener {
				// Subtracts the section row. NO_POSITION (-1) becomes -2, which getOrNull turns
				// into null, so the tap is ignored.
				members.getOrNull(bindingAdapterPosition - 1)?.let { onItemClickListener?.invoke(it) }
			}
		}
	}

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		if (holder is FestivalArtistSectionViewHolder) {
			holder.onBind(artistMembersSectionTitle, sectionColor, sectionFont)
			return
		}
		val member = members[position - 1]
		val view = holder.itemView as FestivalArtistViewHolder.FestivalArtistViewHolderView
		Picasso.get()
				.load(member.imageUrl.takeIf { it.isNotBlank() })
				.fitCenterCrop()
				.fallback(R.drawable.placeholder_image)
				.into(view.iconImageView)
		view.titleTextView.text = member.title
		view.titleTextView.textColor = titleColor
		view.titleTextView.typeface = titleFont
		// The reused artist row's favorite icon is always hidden for members.
		view.favoriteImageView.visibility = View.GONE
	}
}
