/*
 * Builds the artist media screen in code with Anko: a toolbar stacked above a pull-to-refresh area
 * that holds a vertical list and an empty-list message. The constructor assigns the recycler,
 * refresh layout and message view to public fields, so outside code can attach an adapter and
 * refresh handling and choose which view to show. When window insets arrive, the toolbar is pushed
 * down by the top system inset so it clears the translucent status bar.
 */
package com.selvalia.timesquare.screens.artist.media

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
import com.selvalia.timesquare.screens.artist.general.ArtistAppToolbar
import com.selvalia.timesquare.screens.base.BaseScreenView

import org.jetbrains.anko.UI
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.support.v4.swipeRefreshLayout

class ArtistMediaScreenView(context: Context) : BaseScreenView(context) {

    init {
        backgroundColor = Color.TRANSPARENT
        // The whole hierarchy is inflated once here and handed to setupView, so every lateinit
        // field below is assigned before the constructor returns.
        setupView(context.UI {
            frameLayout {
                verticalLayout {
                    // The toolbar is created with the vertical layout's own context
                    ankoView({ ArtistAppToolbar(this.context) }, theme = 0) {}

                    swipeRefreshLayout = swipeRefreshLayout {
                        // The message and the list share one frame at full size, and the recycler
                        // is added last so it is drawn on top of the text.
                        frameLayout {
                            emptyListTextView = textView {
                                gravity = Gravity.CENTER
                                text = context.getString(R.string.no_media)
                                textColor = Color.WHITE

                            }.lparamsMargin(matchParent, matchParent)

                            recyclerView = recyclerView {
                                (itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
                                layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
                            }.lparamsMargin(matchParent, matchParent)
                        }.lparamsMargin(matchParent, matchParent)
                    }.lparams(matchParent, matchParent)
                }
            }.lparamsMargin(matchParent, matchParent)
        }.view)
        setStatusbarTranslucent(true)
        setStatusbarColor(Color.TRANSPARENT)
    }

    /**
     * These lateinit fields have no initializer, so declaring them after the init block does not
     * reset the values assigned there.
     */
    lateinit var recyclerView: RecyclerView
    lateinit var swipeRefreshLayout: SwipeRefreshLayout
    lateinit var emptyListTextView: TextView

    override fun updateStatusBarView(windowInsets: WindowInsets?) {
        super.updateStatusBarView(windowInsets)
        // A null insets object gives a top margin of 0; for example, a 24 px status bar inset
        // gives the toolbar a 24 px top margin.
        toolbar?.lparamsMargin?.topMargin = windowInsets?.systemWindowInsetTop ?: 0
        // The margin change only takes effect after a new layout pass, which this call requests.
        toolbar?.requestLayout()
    }
}
