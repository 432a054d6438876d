package com.selvalia.timesquare.screens.appinfo

import com.selvalia.timesquare.extensions.setHtmlText
import com.selvalia.timesquare.models.realm.AppInfoPage
import com.selvalia.timesquare.screens.base.BaseScreen

/**
 * One app-info page: its title and its HTML text (links may open screens of the app).
 */
class AppInfoPageDetailScreen(private val appInfoPage: AppInfoPage) : BaseScreen<AppInfoPageDetailScreenView>() {

	override fun createView() = AppInfoPageDetailScreenView(context)

	override fun viewCreated() {
		super.viewCreated()

		setupToolbar(true, "")
		view.titleTextView.text = appInfoPage.title
		view.textTextView.setHtmlText(appInfoPage.text, navigator)
	}
}
