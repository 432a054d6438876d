/*
 * Builds the shop screen's layout in code with Anko. A vertical layout puts the artist toolbar
 * above a frame, where an empty-list message and a two-column grid both fill the same space. The
 * init block fills the three lateinit fields, and the screen reads them after construction to
 * attach the adapter, its empty view and the title. The status bar is made translucent and
 * transparent, so content can draw beneath it. updateStatusBarView then pushes the toolbar down by
 * the top system inset.
 */
package com.selvalia.timesquare.screens.artist.shop

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.WindowInsets
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import android.widget.TextView
import com.selvalia.timesquare.R
import com.selvalia.timesquare.extensions.lparamsMargin
import com.selvalia.timesquare.screens.artist.general.ArtistAppToolbar
import com.selvalia.timesquare.screens.base.BaseScreenView
import org.jetbrains.anko.AnkoContextImpl
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalPadding

class ArtistShopScreenView(context: Context): BaseScreenView(context) {
    init {
        backgroundColor = Color.TRANSPARENT

        // The false flag means the built tree is not set as any activity's content; its root is
        // read back from ankoContext.view and given to setupView.
        val ankoContext = AnkoContextImpl(context, context, false)
        ankoContext.verticalLayout {
            // ArtistAppToolbar has no Anko builder function, so it is created directly and added
            // to the vertical layout by hand.
            artistAppToolbar = ArtistAppToolbar(this.context).also { AnkoInternals.addView(this, it) }

            frameLayout {
                // Declared before the recycler, so the recycler is drawn over it where both are
                // visible.
                emptyListTextView = textView {
                    gravity = Gravity.CENTER
                    text = context.getString(R.string.no_shop)
                    textColor = Color.WHITE
                }.lparamsMargin(matchParent, matchParent)

                recyclerView = recyclerView {
                    horizontalPadding = dip(8)
                    verticalPadding = dip(10)

                    (itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false

                    // Two columns with vertical scrolling; the false flag keeps items in normal
                    // order, not reversed.
                    layoutManager = GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false)
                }.lparamsMargin(matchParent, matchParent)
            }.lparamsMargin(matchParent, matchParent)
        }.lparamsMargin(matchParent, matchParent)

        setupView(ankoContext.view)

        setStatusbarTranslucent(true)
        setStatusbarColor(Color.TRANSPARENT)
    }

    /**
     * These have no initializer, so declaring them after the init block does not reset the values
     * assigned inside it.
     */
    lateinit var artistAppToolbar: ArtistAppToolbar
    lateinit var emptyListTextView: TextView
    lateinit var recyclerView: RecyclerView

    override fun updateStatusBarView(windowInsets: WindowInsets?) {
        super.updateStatusBarView(windowInsets)

        // With a top inset of 24 px the toolbar's top margin becomes 24 px; null insets give 0.
        // requestLayout makes the new margin take effect.
        toolbar?.lparamsMargin?.topMargin = windowInsets?.systemWindowInsetTop ?: 0
        toolbar?.requestLayout()
    }
}
