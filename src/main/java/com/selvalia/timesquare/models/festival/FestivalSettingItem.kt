package com.selvalia.timesquare.models.festival

/**
 * A row of the festival settings list; type 1 = push, 2 = home, 3 = favorite.
 */
class FestivalSettingItem(val title: String, val text: String, val type: Int, var enabled: Boolean)
