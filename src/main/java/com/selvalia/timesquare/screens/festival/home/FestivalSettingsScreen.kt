/*
 * Shows a festival's settings as a list of switches and writes each change to a Realm settings
 * object. viewCreated builds the toolbar, a blocking loader dialog, the setting rows and the
 * partner rows, then wires the click callbacks. Push changes go through a network request: the
 * loader covers the screen until it answers, and the stored flag changes only on success. A failed
 * request resets the switch and shows an error dialog. onDestroy cancels the pending request and
 * dismisses the dialog before it closes the realm that every callback writes to.
 */
package com.selvalia.timesquare.screens.festival.home

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.widget.LinearLayout

import androidx.appcompat.app.AlertDialog

import com.selvalia.timesquare.R
import com.selvalia.timesquare.customviews.BorderDrawable
import com.selvalia.timesquare.customviews.flexibledivider.HorizontalDividerItemDecoration
import com.selvalia.timesquare.extensions.defaultRealm
import com.selvalia.timesquare.extensions.getHomeFestivalId
import com.selvalia.timesquare.extensions.isMainTimeSquareApp
import com.selvalia.timesquare.extensions.lparamsMargin
import com.selvalia.timesquare.extensions.obtainFestivalSettings
import com.selvalia.timesquare.extensions.progressWheel
import com.selvalia.timesquare.extensions.setFestivalAsHome
import com.selvalia.timesquare.models.festival.FestivalSettingItem
import com.selvalia.timesquare.models.realm.Favorite
import com.selvalia.timesquare.models.realm.festival.Festival
import com.selvalia.timesquare.networking.RequestManager
import com.selvalia.timesquare.screens.base.BaseScreen
import com.selvalia.timesquare.utils.Analytics

import nl.selvalia.selvalia_extensions.dip
import nl.selvalia.selvalia_extensions.drawable

import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.wrapContent

class FestivalSettingsScreen(val festival: Festival) : BaseScreen<FestivalSettingsScreenView>() {

    /**
     * The realm opens when the screen is built and stays open until onDestroy, so settings can be
     * read and written from any callback before then.
     */
    private val realm = defaultRealm()
    private val settings = realm.obtainFestivalSettings(festival.id)
    /**
     * The setter acts only when the value changes, so setting true twice does not show the dialog
     * twice.
     */
    private var isLoading: Boolean = false
        set(isLoading) {
            if (field != isLoading) {
                field = isLoading
                if (this.isLoading) showLoader() else hideLoader()
            }
        }
    /**
     * This stays null until viewCreated runs, so showLoader and hideLoader do nothing before then.
     */
    private var progressWheelDialog: AlertDialog? = null

    private val adapter = FestivalSettingItemAdapter()
    private var pushRequest: FestivalPushRequest? = null

    override fun createView(): FestivalSettingsScreenView {
        return FestivalSettingsScreenView(context)
    }

    override fun viewCreated() {
        super.viewCreated()

        setupToolbar(true, R.string.menu_settings)
        view.toolbar?.navigationIcon = this.context.drawable(R.drawable.ic_back_white)
        view.toolbar?.background = BorderDrawable().apply { this.borderAlpha = 76; showBorderBottom(true) }

        view.backgroundImageView.festival = festival
        // The dialog cannot be cancelled, so the user cannot touch the screen while a push request
        // is pending.
        progressWheelDialog = AlertDialog.Builder(context, R.style.transparant_dialog)
                .setView(LinearLayout(context).apply {
                    backgroundColor = Color.TRANSPARENT
                    gravity = Gravity.CENTER

                    lparamsMargin(wrapContent, wrapContent)

                    progressWheel()
                })
                .setCancelable(false)
                .create()

        // Setting types: 1 = push, 2 = home screen, 3 = favorite
        val items = mutableListOf<FestivalSettingItem>()
        // The push row is always added, while the home and favorite rows appear only in the main
        // app; the type numbers pick the branch in settingsClickCallback.
        items.add(FestivalSettingItem(context.getString(R.string.menu_festival_setting_push_title), context.getString(R.string.menu_festival_setting_push), 1, settings.pushEnable))
        if (isMainTimeSquareApp) {
            items.add(FestivalSettingItem(context.getString(R.string.menu_festival_setting_home_title), context.getString(R.string.menu_festival_setting_home), 2, settings.homescreenEnabled))
            items.add(FestivalSettingItem(context.getString(R.string.menu_festival_setting_favorite_title), context.getString(R.string.menu_festival_setting_favorite), 3, Favorite.isFavorite(realm, festival)))
        }
        adapter.updateAllItems(items, festival.partners.toList())

        adapter.settingsClickCallback = { settingItem, viewHolder ->
            when {
                settingItem.type == 1 -> {
                    // Push
                    isLoading = true

                    // The request asks for the opposite of the stored value. For example,
                    // pushEnable false sends true; on success the flag becomes true inside a write
                    // transaction, and analytics logs true.
                    pushRequest = FestivalPushRequest(RequestManager.getInstance(), festival, !settings.pushEnable, {
                        isLoading = false

                        realm.beginTransaction()
                        settings.pushEnable = !settings.pushEnable
                        realm.commitTransaction()

                        Analytics.logFestivalPushPressed(context, festival, settings.pushEnable)
                    }, {
                        // The switch has already flipped on screen, so it is flipped back to match
                        // the unchanged stored value. No dialog is shown if the activity is
                        // finishing, but one is still shown when the context is not an Activity.
                        viewHolder.switch.isChecked = !viewHolder.switch.isChecked
                        isLoading = false

                        val activity = context as? Activity
                        if (activity == null || !activity.isFinishing) {
                            AlertDialog.Builder(context).apply {
                                setCancelable(false)
                                setTitle(R.string.request_error_title)
                                setMessage(R.string.request_error)
                                setPositiveButton(context.getString(R.string.ok)) { _, _ -> }
                            }.show()
                        }
                    })
                    pushRequest?.enqueue()
                }
                // The second argument is true only when this festival is not the current home, so
                // each tap toggles the home setting.
                settingItem.type == 2 -> {
                    // Home
                    realm.setFestivalAsHome(festival.id,
                            realm.getHomeFestivalId() != festival.id)

                    Analytics.logFestivalHomescreenPressed(context, festival, settings.homescreenEnabled)
                }
                settingItem.type == 3 -> {
                    // Favorite
                    festival.changeFavoriteSetting(realm)

                    Analytics.logFestivalFavoritePressed(context, festival, Favorite.isFavorite(realm, festival))
                }
            }
        }

        // Having an id in disabledPartnersIds means that partner is off, so each tap adds or
        // removes the id inside one write transaction.
        adapter.partnersClickCallback = { partnerItem, _ ->
            realm.beginTransaction()
            if (settings.disabledPartnersIds.contains(partnerItem.id)) {
                settings.disabledPartnersIds.remove(partnerItem.id)
            } else {
                settings.disabledPartnersIds.add(partnerItem.id)
            }
            realm.commitTransaction()
        }

        view.recyclerView.adapter = adapter
        // The adapter supplies both the margin and the visibility of each one-dip divider.
        view.recyclerView.addItemDecoration(HorizontalDividerItemDecoration.Builder(context)
                .size(dip(1))
                .marginProvider(adapter)
                .visibilityProvider(adapter)
                .showLastDivider()
                .build())
    }

    /**
     * The elvis to Unit makes this return Unit even when the dialog is still null.
     */
    fun showLoader() = progressWheelDialog?.show() ?: Unit

    /**
     * hide keeps the dialog so it can be shown again; it is dismissed only in onDestroy.
     */
    fun hideLoader() = progressWheelDialog?.hide() ?: Unit

    override fun onDestroy() {
        super.onDestroy()

        // The request is cancelled before the realm closes, because its callbacks write to that
        // realm.
        pushRequest?.cancelRequest()

        view.backgroundImageView.festival = null
        progressWheelDialog?.dismiss()

        // The realm closes last; after this, settings and realm must not be used.
        realm.close()
    }

}
