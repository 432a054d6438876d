package com.selvalia.timesquare.models.realm

import io.realm.RealmObject
import org.json.JSONObject

/**
 * An app info page: menu "main" puts it in the drawer (matched by title), other pages are listed
 * on the app info screen. type "trial" is the trial code page; text is HTML.
 */
open class AppInfoPage : RealmObject() {
	var title: String = ""
	var text: String = ""
	var menu: String = ""
	var type: String = ""

	fun isTypeTrial(): Boolean = type.equals("trial", true)

	fun parse(json: JSONObject) {
		title = json.optString("title")
		text = json.optString("text")
		menu = json.optString("menu")
		type = json.optString("type")
	}
}
