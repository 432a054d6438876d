package com.selvalia.timesquare.utils

import android.content.Context

/**
 * Keeps one FestivalDesignManager per festival, so every screen of a festival shares its design,
 * listeners and loaded fonts.
 */
class DesignManager(private val context: Context) {

	private val festivalDesignManagers = HashMap<Long, FestivalDesignManager>()

	fun getFestivalDesignManager(festivalId: Long): FestivalDesignManager =
		festivalDesignManagers.getOrPut(festivalId) { FestivalDesignManager(context, festivalId) }

	companion object {
		lateinit var shared: DesignManager
			private set

		/**
		 * Called at start, before the first screen; the manager (and its cache) stays while the
		 * application does.
		 */
		fun init(context: Context) {
			val appContext = context.applicationContext ?: context
			if (!::shared.isInitialized || shared.context !== appContext) shared = DesignManager(appContext)
		}
	}
}
