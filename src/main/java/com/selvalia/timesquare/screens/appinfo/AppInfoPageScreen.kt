/*
 * Shows the dashboard's app info pages as a tappable list, leaving out pages whose menu is "main".
 * The screen opens a Realm when it is constructed and closes it in onDestroy, so the lazily built
 * adapter must first be read between those two points; viewCreated is where that happens. A tap
 * opens the trial detail screen or the general detail screen, and toolbar navigation replaces the
 * stack with the dashboard.
 */
package com.selvalia.timesquare.screens.appinfo

import android.content.res.Configuration
import com.selvalia.timesquare.R
import com.selvalia.timesquare.extensions.defaultRealm
import com.selvalia.timesquare.extensions.obtainDashboard
import com.selvalia.timesquare.extensions.setEnableLightStatusBar
import com.selvalia.timesquare.screens.base.BaseScreen
import com.selvalia.timesquare.screens.dashboard.DashboardScreen
import nl.kevinvanmierlo.viewnavigation.Direction

class AppInfoPageScreen : BaseScreen<AppInfoPageScreenView>() {

    private val realm = defaultRealm()
    /**
     * The page list is read from the dashboard only once, on first access, so pages that change
     * later are not picked up by this adapter.
     */
    private val appInfoPageAdapter by lazy {
        val appInfo = realm.obtainDashboard().appInfoPages.filter { it.menu != "main" }
        AppInfoPageAdapter(appInfo)
    }

    override fun createView(): AppInfoPageScreenView {
        return AppInfoPageScreenView(context)
    }

    override fun viewCreated() {
        super.viewCreated()

        val title = context.getString(R.string.app_info_title)
        setupToolbar(true, title)
        view.toolbar?.setNavigationOnClickListener { navigator.navigateToNewRoot(DashboardScreen(), Direction.BACKWARD) }

        appInfoPageAdapter.emptyView = view.emptyListTextView
        appInfoPageAdapter.setOnItemClickListener { }
        // This listener replaces the empty one set just above, and it chooses the detail screen by
        // the page's trial check.
        appInfoPageAdapter.setOnItemClickListener {
            if (it.isTypeTrial()) {
                navigator.navigateTo(AppTrialInfoPageDetailScreen(it))
            } else {
                navigator.navigateTo(AppInfoPageDetailScreen(it))
            }
        }

        view.recyclerView.adapter = appInfoPageAdapter
    }

    override fun onStart() {
        super.onStart()

        // Only the night bits of uiMode are compared; an undefined night mode matches neither
        // branch and leaves the status bar as it is.
        when (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
            Configuration.UI_MODE_NIGHT_NO -> {
                activity.window.setEnableLightStatusBar(true)
            }
            Configuration.UI_MODE_NIGHT_YES -> {
                activity.window.setEnableLightStatusBar(false)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // The Realm is closed last, after the base teardown, so it stays open for anything that
        // runs before this point.
        realm.close()
    }
}
