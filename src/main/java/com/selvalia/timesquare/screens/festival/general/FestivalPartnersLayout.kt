package com.selvalia.timesquare.screens.festival.general

import android.content.Context
import android.widget.ImageView
import android.widget.LinearLayout

import com.squareup.picasso.Picasso
import com.selvalia.timesquare.models.realm.festival.FestivalPartner
import com.selvalia.timesquare.models.realm.festival.FestivalSettings

import org.jetbrains.anko.dip

/**
 * A row of partner logos, small over a list row's icon or big (isBig) on a detail page. Partners
 * the user turned off in the festival settings are left out. type names the place it is used in
 * (1 = a list row, the default; 2 = a detail page); the layout itself does not depend on it.
 */
class FestivalPartnersLayout(context: Context, val isBig: Boolean = false, val type: Int = 1) : LinearLayout(context) {

	fun addAllPartners(partners: List<FestivalPartner>) {
		val first = partners.firstOrNull() ?: return
		val disabledIds = first.realm.where(FestivalSettings::class.java).equalTo("festivalId", first.festivalId).findFirst()?.disabledPartnersIds?.toList() ?: listOf()
		val size = dip(if (isBig) 40 else 20)
		for (partner in partners) {
			if (disabledIds.contains(partner.id) || partner.imageUrl.isBlank()) continue
			val imageView = ImageView(context).apply { scaleType = ImageView.ScaleType.FIT_CENTER }
			addView(imageView, LayoutParams(size, size).apply { rightMargin = dip(4) })
			Picasso.get().load(partner.imageUrl).into(imageView)
		}
	}

	/**
	 * Stops the logo downloads still running (the row left the screen).
	 */
	fun stopLoading() {
		for (i in 0 until childCount) {
			Picasso.get().cancelRequest(getChildAt(i) as ImageView)
		}
	}

	fun resetAll() {
		stopLoading()
		removeAllViews()
	}
}
