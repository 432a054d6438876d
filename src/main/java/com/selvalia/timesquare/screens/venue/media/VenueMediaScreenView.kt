/*
 * Builds the venue media screen in code: a toolbar above a pull-to-refresh area that holds a
 * vertical list stacked over a centred no-media message. The refresh layout, list and message view
 * are assigned inside init and exposed so other code can reach them. Because the status bar is
 * made translucent, the toolbar is pushed below it whenever window insets arrive.
 */
package com.selvalia.timesquare.screens.venue.media

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.WindowInsets
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.selvalia.timesquare.R
import com.selvalia.timesquare.extensions.lparamsMargin
import com.selvalia.timesquare.screens.base.BaseScreenView
import com.selvalia.timesquare.screens.venue.general.VenueAppToolbar
import org.jetbrains.anko.AnkoContextImpl
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.support.v4.swipeRefreshLayout
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout

class VenueMediaScreenView(context: Context) : BaseScreenView(context) {

    lateinit var swipeRefreshLayout: SwipeRefreshLayout
    lateinit var recyclerView: RecyclerView
    lateinit var emptyListTextView: TextView

    init {
        backgroundColor = Color.TRANSPARENT

        // The false flag stops Anko from setting the built tree as content; the tree is handed to
        // setupView afterwards instead.
        val ankoContext = AnkoContextImpl(context, context, false)

        with(ankoContext) {

            frameLayout {

                verticalLayout {

                    // The toolbar is built from the layout's own context
                    ankoView({ VenueAppToolbar(this@verticalLayout.context) }, theme = 0) {}

                    swipeRefreshLayout = swipeRefreshLayout {

                        frameLayout {

                            // This view is added first to the shared frame, so the list, which is
                            // added next and also fills the frame, is drawn on top of it.
                            emptyListTextView = textView {

                                gravity = Gravity.CENTER
                                text = context.getString(R.string.no_media)
                                textColor = Color.WHITE

                            }.lparamsMargin(matchParent, matchParent)

                            recyclerView = recyclerView {

                                (itemAnimator as? SimpleItemAnimator)?.apply {
                                    // Turns off the cross-fade RecyclerView plays when an item is
                                    // rebound after a change notification, so updated rows don't
                                    // flicker.
                                    supportsChangeAnimations = false
                                }

                                layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

                            }.lparamsMargin(matchParent, matchParent)

                        }.lparamsMargin(matchParent, matchParent)

                    }.lparams(matchParent, matchParent)

                }

            }.lparamsMargin(matchParent, matchParent)
        }

        // This must come after the builder block, since ankoContext.view only exists once the tree
        // has been built.
        setupView(ankoContext.view)
        statusbarTranslucent = true
        statusbarColor = Color.TRANSPARENT
    }

    override fun updateStatusBarView(windowInsets: WindowInsets?) {
        super.updateStatusBarView(windowInsets)

        // Shifts the toolbar down by the top system inset: a 63 px status bar gives a 63 px top
        // margin, and null insets reset it to 0. requestLayout then applies the new margin.
        toolbar?.lparamsMargin?.topMargin = windowInsets?.systemWindowInsetTop ?: 0
        toolbar?.requestLayout()
    }
}
