/*
 * Shows a venue's background image, starting with the drawable passed to the constructor.
 * Assigning a venue moves the Realm change listener from the old venue to the new one and loads
 * the image with Picasso at once. After that, the listener reloads only when backgroundImageUrl
 * changes.
 */
package com.selvalia.timesquare.screens.venue.general

import android.content.Context
import androidx.annotation.DrawableRes
import com.squareup.picasso.Picasso
import com.selvalia.timesquare.R
import com.selvalia.timesquare.customviews.AlignedCropImageView
import com.selvalia.timesquare.extensions.fallback
import com.selvalia.timesquare.models.realm.venue.Venue
import io.realm.RealmObjectChangeListener

class VenueBackgroundImageView(@DrawableRes drawableRes: Int, context: Context, @AlignedCropImageView.Alignment alignment: Int = AlignedCropImageView.Alignment.TOP)
    : AlignedCropImageView(context, alignment = alignment) {

    var venueBackgroundChangeListener : RealmObjectChangeListener<Venue>

    /**
     * Renaming the generated setter avoids a JVM signature clash with the explicit setVenue
     * function below.
     */
    @set:JvmName("assignVenue")
    var venue : Venue? = null
        set(value) {
            field?.removeChangeListener(venueBackgroundChangeListener)
            field = value
            field?.addChangeListener(venueBackgroundChangeListener)

            updateImage()
        }

    fun setVenue(venue: Venue?) { this.venue = venue }

    private fun updateImage()
    {
        venue?.apply {
            // A blank URL is passed to Picasso as null instead of as text.
            Picasso.get().load(backgroundImageUrl.takeIf { it.isNotBlank() })
                .fallback(R.drawable.default_background)
                .into(this@VenueBackgroundImageView)
        }
    }

    init {
        venueBackgroundChangeListener =
            RealmObjectChangeListener { _, changeSet ->
                if (changeSet?.isFieldChanged(Venue::backgroundImageUrl.name) == true) {
                    updateImage()
                }
            }
        // This image stays until a venue is assigned.
        setImageDrawable(context.getDrawable(drawableRes))
    }
}
