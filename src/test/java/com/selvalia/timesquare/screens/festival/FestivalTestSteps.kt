/*
 * Extension functions on AppTest that the festival tests share: opening the first festival from
 * the dashboard, clicking toolbar action items by title, typing into a search field, and reading
 * or clicking inside the dialog on top. The dialog helpers work only on a dialog that is showing.
 */
package com.selvalia.timesquare.screens.festival

import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.view.menu.ActionMenuItemView
import com.selvalia.timesquare.AppTest
import org.junit.Assert.assertNotNull
import org.robolectric.shadows.ShadowDialog

/** Steps the festival tests share: the festival app of the dashboard, menu items, dialogs, search fields. */

fun AppTest.openSummerDanceForever() {
	launch()
	clickText("Summer Dance Forever")
	waitForText("Tickets")
}

fun AppTest.clickMenuItem(title: String) {
	val item = activity.window.decorView.let { root ->
		fun find(view: View): ActionMenuItemView? {
			// Hidden views and their children are skipped, so an item in a hidden toolbar never
			// matches. The first match in depth-first order wins.
			if (!view.isShown) return null
			if (view is ActionMenuItemView && view.itemData.title == title) return view
			if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i))?.let { return it }
			return null
		}
		find(root)
	}
	assertNotNull("menu item $title", item)
	item!!.performClick()
	idle()
}

fun AppTest.typeSearch(text: String) {
	// Types into the first EditText that findView returns, so it assumes the screen has only one
	// search field.
	findView<EditText>()!!.setText(text)
	idle()
}

/** The dialog on top, or null when none shows. */
fun AppTest.shownDialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

fun AppTest.dialogTexts(): List<String> = shownDialog()?.let { visibleTexts(it.window!!.decorView) } ?: listOf()

fun AppTest.clickInDialog(text: String) {
	var view: View? = findText(text, shownDialog()!!.window!!.decorView)
	// Stops at the first ancestor that has a listener or is clickable. Running out of parents
	// gives null, which fails the assertion with the text's name.
	while (view != null && !view.hasOnClickListeners() && !view.isClickable) view = view.parent as? View
	assertNotNull("\"$text\" in the dialog", view)
	view!!.performClick()
	idle()
}
