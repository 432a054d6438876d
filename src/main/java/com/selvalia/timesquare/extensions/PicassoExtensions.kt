package com.selvalia.timesquare.extensions

import androidx.annotation.DrawableRes

import com.squareup.picasso.RequestCreator

/**
 * Shows the drawable while loading, when the path is null and when loading fails.
 */
fun RequestCreator.fallback(@DrawableRes drawableRes: Int): RequestCreator = placeholder(drawableRes).error(drawableRes)

fun RequestCreator.fitCenterCrop(): RequestCreator = fit().centerCrop()
