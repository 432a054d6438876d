/*
 * Extends the app-info detail view for the trial page by appending a code input and a verify
 * button to the parent's contentLayout. The parent's init runs first, so contentLayout already
 * exists here. handleKeyboard shrinks the scroll area so the input stays reachable above the
 * keyboard.
 */
package com.selvalia.timesquare.screens.appinfo

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.Gravity
import android.widget.Button
import android.widget.EditText
import com.selvalia.timesquare.R
import com.selvalia.timesquare.extensions.lparamsMargin
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.wrapContent

/**
 * The trial page: title and text, then the code input and the verify button.
 */
class AppTrialInfoPageDetailScreenView(context: Context) : AppInfoPageDetailScreenView(context) {
	val codeInput: CodeInputView
	val verifyCodeButton: Button

	init {
		contentLayout.apply {
			// theme = 0 applies no extra theme wrapper to the view.
			codeInput = ankoView({ CodeInputView(it) }, theme = 0) {
				textColorResource = R.color.text
			}.lparamsMargin(matchParent, wrapContent) { topMargin = dip(24) }

			verifyCodeButton = ankoView({ Button(it) }, theme = 0) {
				setText(R.string.app_trial_code_verify)
			}.lparamsMargin(matchParent, wrapContent) { topMargin = dip(16) }
		}
	}

	/**
	 * The keyboard (the bottom inset) shortens the page, so the input can be scrolled above it.
	 */
	fun handleKeyboard(bottom: Int) {
		// A bottom value of 0 gives the full height back once the keyboard closes.
		scrollView.lparamsMargin.bottomMargin = bottom
		scrollView.requestLayout()
	}

	/**
	 * A 6-character code entry; setCodeChanged gets the code after each change.
	 */
	class CodeInputView(context: Context) : EditText(context) {
		/**
		 * Defaults to a no-op, so changes made before setCodeChanged is called go unreported.
		 */
		private var codeChanged: (String) -> Unit = {}

		init {
			// Pasted text is cut to its first 6 characters.
			filters = arrayOf(InputFilter.LengthFilter(6))
			inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
			isSingleLine = true
			gravity = Gravity.CENTER
			textSize = 24f
			letterSpacing = 0.5f
			addTextChangedListener(object : TextWatcher {
				override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
				override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
				// Runs on programmatic changes too, so clear() reports "".
				override fun afterTextChanged(s: Editable?) = codeChanged(s.toString())
			})
		}

		fun setCodeChanged(listener: (String) -> Unit) {
			codeChanged = listener
		}

		fun clear() {
			setText("")
		}
	}
}
