// Stand-in for the Mapbox maps SDK's Mapbox entry point: keeps the access token; nothing is fetched.
package com.mapbox.mapboxsdk

import android.content.Context

class Mapbox private constructor(val context: Context, val accessToken: String?) {
	companion object {
		@JvmStatic
		fun getInstance(context: Context, accessToken: String?): Mapbox = Mapbox(context.applicationContext ?: context, accessToken)
	}
}
