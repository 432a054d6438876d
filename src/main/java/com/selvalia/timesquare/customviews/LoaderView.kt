package com.selvalia.timesquare.customviews

import android.content.Context
import android.view.View

import com.selvalia.timesquare.R
import com.selvalia.timesquare.extensions.progressWheel

import org.jetbrains.anko._FrameLayout
import org.jetbrains.anko.backgroundColorResource

/**
 * A centred progress wheel over the content, hidden until show(). With styleWithBackground it also
 * dims the content and takes its taps.
 */
class LoaderView(context: Context) : _FrameLayout(context) {

	private val wheel: ProgressWheel

	init {
		visibility = View.GONE
		wheel = progressWheel()
	}

	fun styleWithBackground() {
		backgroundColorResource = R.color.black_transparent
		isClickable = true
	}

	fun show() {
		visibility = View.VISIBLE
		wheel.spin()
	}

	fun hide() {
		wheel.stopSpinning()
		visibility = View.GONE
	}
}
