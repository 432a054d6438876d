/*
 * Shows an artist's background image, loaded with Picasso, and reloads it when the Realm artist's
 * backgroundImageUrl field changes. Assigning an artist moves the change listener from the old
 * object to the new one and reloads at once. Until an artist is set, the drawable resource passed
 * to the constructor is shown.
 */
package com.selvalia.timesquare.screens.artist.general

import android.content.Context

import androidx.annotation.DrawableRes

import com.squareup.picasso.Picasso
import com.selvalia.timesquare.R
import com.selvalia.timesquare.customviews.AlignedCropImageView
import com.selvalia.timesquare.extensions.fallback
import com.selvalia.timesquare.models.realm.artist.Artist

import io.realm.RealmObjectChangeListener

class ArtistBackgroundImageView constructor(@DrawableRes drawableRes: Int, context: Context, alignment: Int = AlignedCropImageView.Alignment.TOP) : AlignedCropImageView(context, alignment = alignment) {

    /**
     * Changes to other fields are ignored, and a null changeSet compares false, so it does not
     * reload.
     */
    var artistBackgroundChangeListener = RealmObjectChangeListener<Artist> { _, changeSet ->
        if (changeSet?.isFieldChanged("backgroundImageUrl") == true) {
            updateImage()
        }
    }

    init {
        setImageDrawable(context.getDrawable(drawableRes))
    }

    /**
     * Renaming the generated setter avoids a JVM signature clash with the explicit setArtist
     * below.
     */
    @set:JvmName("assignArtist")
    var artist: Artist? = null
        set(value) {
            // Detaching from the previous object stops it from reloading this view after it has
            // been replaced.
            field?.removeChangeListener(artistBackgroundChangeListener)
            field = value
            value?.addChangeListener(artistBackgroundChangeListener)
            updateImage()
        }

    fun setArtist(artist: Artist?) { this.artist = artist }

    private fun updateImage() {
        // With a null artist nothing is loaded, so the last image stays. A blank URL is turned
        // into null before it reaches load.
        this.artist?.let {
            Picasso.get()
                    .load(it.backgroundImageUrl.takeIf { it.isNotBlank() })
                    .fallback(R.drawable.default_background)
                    .into(this)
        }
    }
}
