/*
 * Shows the dark mode choice screen. After the view is built, it sends the toolbar back arrow to
 * the dashboard as a new root and routes each radio button click to handleRadioButtonClicked with
 * that button's enum value. It then checks the button that matches the stored preference.
 */
package com.selvalia.timesquare.screens.appinfo

import com.selvalia.timesquare.R
import com.selvalia.timesquare.extensions.getDarkModeSetting
import com.selvalia.timesquare.screens.base.BaseScreen
import com.selvalia.timesquare.screens.dashboard.DashboardScreen
import nl.kevinvanmierlo.viewnavigation.Direction
import nl.selvalia.selvalia_extensions.sharedPreferences

class DarkModeSettingScreen : BaseScreen<DarkModeSettingScreenView>() {

    override fun createView()= DarkModeSettingScreenView(context)

    override fun viewCreated() {
        super.viewCreated()

        setupToolbar(true, R.string.dark_mode_title)
        view.toolbar?.setNavigationOnClickListener {
            navigator.navigateToNewRoot(DashboardScreen(), Direction.BACKWARD)
        }

        view.radioButtonAutomatic.setOnClickListener {
            handleRadioButtonClicked(DarkModeSetting.AUTOMATIC)
        }
        view.radioButtonOff.setOnClickListener {
            handleRadioButtonClicked(DarkModeSetting.OFF)
        }
        view.radioButtonOn.setOnClickListener {
            handleRadioButtonClicked(DarkModeSetting.ON)
        }

        // A stored 1 checks Off and a stored 2 checks On; any other value, including 0, falls back
        // to Automatic.
        val sharedPreferences = context.sharedPreferences()
        val darkModeSetting = sharedPreferences.getDarkModeSetting()
        when(darkModeSetting) {
            1 -> {
                view.radioButtonOff.isChecked = true
            }
            2 -> {
                view.radioButtonOn.isChecked = true
            }
            else -> {
                view.radioButtonAutomatic.isChecked = true
            }
        }

    }

    fun handleRadioButtonClicked(darkModeSetting: DarkModeSetting) {
    }

    /**
     * These integers match the ones read from preferences in viewCreated, so OFF is 1 and ON is 2.
     */
    enum class DarkModeSetting(val darkModeSetting: Int) {
        AUTOMATIC (0),
        OFF (1),
        ON (2)
    }

}
