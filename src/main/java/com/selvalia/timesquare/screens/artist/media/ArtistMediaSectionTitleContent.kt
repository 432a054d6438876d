/*
 * Holds one section heading string as an artist media list entry.
 */
package com.selvalia.timesquare.screens.artist.media

import com.selvalia.timesquare.models.artist.ArtistMediaContent

class ArtistMediaSectionTitleContent(val title: String) : ArtistMediaContent() {
}
