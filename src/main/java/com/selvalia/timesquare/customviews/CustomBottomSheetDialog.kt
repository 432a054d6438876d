package com.selvalia.timesquare.customviews

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * A material bottom sheet dialog. With fullScreen set, the sheet fills the screen height, opens
 * fully expanded and has no background of its own, so the content draws its own shape.
 */
open class CustomBottomSheetDialog(context: Context) : BottomSheetDialog(context) {

	var fullScreen = false

	override fun onStart() {
		super.onStart()
		if (fullScreen) {
			findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)?.let { sheet ->
				sheet.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
				sheet.setBackgroundColor(Color.TRANSPARENT)
				sheet.requestLayout()
			}
			behavior.skipCollapsed = true
			behavior.state = BottomSheetBehavior.STATE_EXPANDED
		}
	}
}
