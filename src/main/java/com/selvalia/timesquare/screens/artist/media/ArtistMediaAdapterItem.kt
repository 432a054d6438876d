/*
 * Pairs one media entry with its resolved content and the view type used to render it.
 */
package com.selvalia.timesquare.screens.artist.media

import com.selvalia.timesquare.models.artist.ArtistMediaContent
import com.selvalia.timesquare.models.realm.artist.ArtistMedia

class ArtistMediaAdapterItem(
		val itemViewType: Int,
		val item: ArtistMedia,
		val content: ArtistMediaContent
)
