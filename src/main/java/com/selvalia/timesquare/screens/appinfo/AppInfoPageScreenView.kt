/*
 * Builds the app info layout in code with Anko: a toolbar above a frame that holds the empty
 * message and the list. The list is added after the text, so it is drawn over the message, and the
 * adapter decides which one is visible. The status bar is made translucent, so the window draws
 * behind it. updateStatusBarView then grows the toolbar by the top inset, which keeps the
 * toolbar's content below the status bar while its colour fills the area behind it.
 */
package com.selvalia.timesquare.screens.appinfo

import android.content.Context
import android.view.Gravity
import android.view.WindowInsets
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.selvalia.timesquare.R
import com.selvalia.timesquare.customviews.flexibledivider.HorizontalDividerItemDecoration
import com.selvalia.timesquare.extensions.lparamsMargin
import com.selvalia.timesquare.screens.base.DrawerScreenView
import nl.selvalia.selvalia_extensions.attrDimen
import nl.selvalia.selvalia_extensions.color
import nl.selvalia.selvalia_extensions.dipf
import org.jetbrains.anko.*
import org.jetbrains.anko.appcompat.v7.toolbar
import org.jetbrains.anko.recyclerview.v7.recyclerView

class AppInfoPageScreenView(context: Context) : DrawerScreenView(context) {

    /**
     * Both views are assigned inside the Anko builder during init, so they are set before the
     * screen reads them.
     */
    lateinit var emptyListTextView: TextView
    lateinit var recyclerView: RecyclerView

    init {
        backgroundColorResource = R.color.background

        val ui = context.UI {
            frameLayout {
                verticalLayout {
                    toolbar {
                        id = R.id.toolbar
                        backgroundResource = R.color.navigation_bar
                        setTitleTextColor(context.getColor(R.color.text))
                        // The elevation casts a shadow over the list below the toolbar.
                        elevation = dipf(8f)
                    }.lparamsMargin(
                            matchParent,
                            context.attrDimen(R.attr.actionBarSize)
                    )

                    frameLayout {
                        textView {
                            emptyListTextView = this
                            gravity = Gravity.CENTER
                            text = context.getString(R.string.no_info)
                            textColorResource = R.color.text
                        }.lparamsMargin(
                                matchParent,
                                matchParent
                        )

                        recyclerView {
                            this@AppInfoPageScreenView.recyclerView = this
                            (itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
                            layoutManager = LinearLayoutManager(context)

                            // Each row gets a 1dp yellow divider; the builder is given margins of
                            // 20dp and 0.
                            addItemDecoration(
                                    HorizontalDividerItemDecoration.Builder(context)
                                            .size(dip(1))
                                            .margin(dip(20), 0)
                                            .color(context.color(R.color.yellow_divider))
                                            .build()
                            )
                        }.lparamsMargin(
                                matchParent,
                                matchParent
                        )
                    }.lparamsMargin(
                            matchParent,
                            matchParent
                    )
                }
            }.lparamsMargin(
                    matchParent,
                    matchParent
            )
        }

        setupView(ui.view)

        // A colour value of 0 is fully transparent as an ARGB int, so the toolbar's background
        // shows through the status bar area.
        setStatusbarTranslucent(true)
        setStatusbarColor(0)
    }

    override fun updateStatusBarView(windowInsets: WindowInsets?) {
        super.updateStatusBarView(windowInsets)

        // For example, if the action bar size resolves to 147px and the top inset is 63px, the
        // toolbar becomes 210px tall with 63px of top padding. A null inset counts as 0, which
        // gives the plain action bar height.
        toolbar?.lparamsMargin?.height = context.attrDimen(R.attr.actionBarSize) + (windowInsets?.systemWindowInsetTop ?: 0)
        toolbar?.setPadding(0, windowInsets?.systemWindowInsetTop ?: 0, 0, 0)
        // The new height and padding only take effect after a layout pass, so one is requested
        // here.
        toolbar?.requestLayout()
    }
}
