/*
 * Wraps a screen's content view in a navigation drawer and turns drawer actions into navigation,
 * web links and a dark-mode chooser. setupView builds a DrawerLayout that holds the given view
 * plus a DrawerView on the start edge, wires the drawer's listeners, then passes the whole layout
 * to the base setupView. Navigation goes through the navigator of a MainActivity context, so with
 * any other context those calls do nothing. The info-page items look up pages in the Realm
 * dashboard through openAppInfoPage.
 */
package com.selvalia.timesquare.screens.base

import android.content.Context
import android.view.Gravity
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.drawerlayout.widget.DrawerLayout
import com.selvalia.timesquare.R
import com.selvalia.timesquare.activities.MainActivity
import com.selvalia.timesquare.extensions.defaultRealm
import com.selvalia.timesquare.extensions.getDarkModeSetting
import com.selvalia.timesquare.extensions.lparamsMargin
import com.selvalia.timesquare.extensions.obtainDashboard
import com.selvalia.timesquare.extensions.setDarkModeSetting
import com.selvalia.timesquare.screens.appinfo.AppInfoPageDetailScreen
import com.selvalia.timesquare.screens.appinfo.AppInfoPageScreen
import com.selvalia.timesquare.screens.dashboard.DashboardScreen
import nl.selvalia.selvalia_extensions.sharedPreferences
import nl.selvalia.selvalia_extensions.startActivityIfFound
import nl.selvalia.selvalia_extensions.webIntent
import org.jetbrains.anko.UI
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.support.v4.drawerLayout
import org.jetbrains.anko.wrapContent

open class DrawerScreenView(context: Context) : BaseScreenView(context) {
	
	lateinit var drawerLayout: DrawerLayout
	lateinit var mainContent: View
	lateinit var drawerView: DrawerView
	
	override fun setupView(view: View) {
		val ankoContext = context.UI {
			this@DrawerScreenView.drawerLayout = drawerLayout {
				// Added first and with no layout gravity, so DrawerLayout treats it as the main
				// content and draws the drawer above it.
				mainContent = ankoView({ view }, theme = 0) {}
				
				// Gravity START marks this child as the drawer that slides in from the leading
				// edge.
				drawerView = ankoView({ DrawerView(it) }, theme = 0) {}
					.lparams(width = wrapContent, height = matchParent, gravity = Gravity.START)
				
				// The footer row (app info, trial icon) opens the app-info pages, among them the trial code.
				drawerView.yourAppClickedListener = {
					(context as? MainActivity)?.navigator?.navigateTo(AppInfoPageScreen())
					this@DrawerScreenView.drawerLayout.closeDrawer(this@DrawerScreenView.drawerView)
				}
				
				drawerView.creditLinkClickedListener = {
					context.startActivityIfFound(
						webIntent("https://www.studio.example/")
					)
				}
				
				drawerView.setOnItemSelectedListener {
					when (it) {
						DrawerView.DrawerItem.DASHBOARD -> {
							val currentMainActivity = context as? MainActivity
							var currentScreen = currentMainActivity?.navigator?.currentScreen()
							// Replacing the screen rather than pushing keeps a second dashboard
							// off the back stack; if the dashboard is already shown, only the
							// drawer closes.
							if (currentScreen !is DashboardScreen)
								(context as? MainActivity)?.navigator?.replaceCurrentScreen(
									DashboardScreen()
								)
							this@DrawerScreenView.drawerLayout.closeDrawer(this@DrawerScreenView.drawerView)
						}
						
						// The localized menu label doubles as the page title, so a page opens only
						// when its title equals this translated string.
						DrawerView.DrawerItem.OUR_STORY -> {
							val menuItem = context.getString(R.string.side_menu_our_story)
							openAppInfoPage(menuItem)
						}
						
						DrawerView.DrawerItem.CONTACT -> {
							val menuItem = context.getString(R.string.side_menu_contact)
							openAppInfoPage(menuItem)
						}
						
						DrawerView.DrawerItem.RATE -> {
							context.startActivityIfFound(
								webIntent("https://play.google.com/store/apps/details?id=com.selvalia.timesquare")
							)
						}
						
						DrawerView.DrawerItem.DARK_THEME -> {
							val dialog = AlertDialog.Builder(context)
							dialog.setTitle(R.string.dark_mode_title)
							dialog.setCancelable(true)
							
							val options = arrayOf<CharSequence>(
								context.getString(R.string.dark_mode_automatic),
								context.getString(R.string.dark_mode_off),
								context.getString(R.string.dark_mode_on)
							)
							val preferences = context.sharedPreferences()
							val selectedSetting = preferences.getDarkModeSetting()
							
							// The option order matches the stored values, so index i is saved
							// directly; for example, picking the third option stores 2, which maps
							// to MODE_NIGHT_YES. The dialog is never dismissed here, so it stays
							// open after a choice.
							dialog.setSingleChoiceItems(options, selectedSetting) { _, i ->
								val preference = context.sharedPreferences()
								preference.setDarkModeSetting(i)
								
								// Stored setting: 0 = automatic, 1 = off, 2 = on
								val newAppCompatDelegateMode = when (context.sharedPreferences().getDarkModeSetting()) {
									1 -> AppCompatDelegate.MODE_NIGHT_NO
									2 -> AppCompatDelegate.MODE_NIGHT_YES
									else -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
								}
								
								// This sets the night mode for the whole app, not just this
								// screen.
								AppCompatDelegate.setDefaultNightMode(newAppCompatDelegateMode)
							}
							
							dialog.show()
						}
						
						else -> {}
					}
				}
				
			}.lparamsMargin(matchParent, matchParent)
		}
		// The drawer layout, not the original view, becomes the root handed to the base class.
		super.setupView(ankoContext.view)
	}
	
	
	// Opens the main-menu info page whose title matches the given one, ignoring case
	fun openAppInfoPage(title: String) {
		val realm = defaultRealm()
		val dashboard = realm.obtainDashboard()
		
		// The first page in the "main" menu with a matching title wins; if none matches, nothing
		// opens and the drawer stays open.
		dashboard.appInfoPages.find {
			it.menu == "main" && it.title.toLowerCase() == title.toLowerCase()
		}?.let { page ->
			(context as? MainActivity)?.navigator?.navigateTo(AppInfoPageDetailScreen(page))
			drawerLayout.closeDrawer(drawerView)
		}
		
	}
}
