@file:JvmName("ArtistEventTabViewKt")

package com.selvalia.timesquare.screens.artist.event

import android.view.ViewGroup

import org.jetbrains.anko.custom.ankoView

/**
 * Adds an [ArtistEventTabView] to this group.
 */
inline fun ViewGroup.artistEventTabView(init: ArtistEventTabView.() -> Unit = {}): ArtistEventTabView {
    // Theme 0 adds no theme wrapper; init runs on the new view.
    return ankoView({ ArtistEventTabView(it) }, 0) { init() }
}
