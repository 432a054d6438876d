/*
 * Builds one list section: a header with a see-all control above a row of recommendation cards
 * that scrolls sideways. Data flows from onBind into the inner MediaRecommendationsAdapter. Click
 * callbacks flow the other way: the holder's properties forward to ViewHolderView, which passes
 * item clicks on to the adapter and keeps the see-all callback itself. Because callbacks are read
 * at tap time, listeners may be set before or after binding.
 */
package com.selvalia.timesquare.screens.recommendations

import android.content.Context
import android.graphics.Color
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selvalia.timesquare.customviews.flexibledivider.VerticalDividerItemDecoration
import com.selvalia.timesquare.extensions.lparamsMargin
import com.selvalia.timesquare.models.AppRecommendation
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.wrapContent

class MediaRecommendationsContentViewHolder(context: Context) : RecyclerView.ViewHolder(ViewHolderView(context)) {

    private val view: ViewHolderView
        get() = itemView as ViewHolderView

    /**
     * This property's setter would compile to the same JVM signature as setOnItemClickListener
     * below, so it is renamed to avoid the clash.
     */
    @set:JvmName("assignOnItemClickListener")
    var onItemClickListener: ((AppRecommendation) -> Unit)?
        get() = view.onItemClickListener
        set(value) {
            view.onItemClickListener = value
        }

    /**
     * Renamed for the same clash with setOnSeeAllClickListener.
     */
    @set:JvmName("assignOnSeeAllClickListener")
    var onSeeAllClickListener: (() -> Unit)?
        get() = view.onSeeAllClickListener
        set(value) {
            view.onSeeAllClickListener = value
        }

    fun setOnItemClickListener(listener: (AppRecommendation) -> Unit) { onItemClickListener = listener }
    fun setOnSeeAllClickListener(listener: () -> Unit) { onSeeAllClickListener = listener }

    /**
     * Hands the whole list to the adapter, which shows at most ten of the items.
     */
    fun onBind(recommendations: List<AppRecommendation>) {
        view.adapter.updateItems(recommendations)
    }

    class ViewHolderView(context: Context) : _LinearLayout(context) {

        /**
         * One adapter per section view, created with it and reused across every bind.
         */
        val adapter = MediaRecommendationsAdapter()

        var onItemClickListener: ((AppRecommendation) -> Unit)?
            get() = adapter.onItemClickListener
            set(value) {
                adapter.onItemClickListener = value
            }

        /**
         * Kept here rather than on the header and read on each tap, so replacing it needs no
         * re-wiring of the header.
         */
        var onSeeAllClickListener: (() -> Unit)? = null

        val recyclerView: RecyclerView

        init {
            orientation = LinearLayout.VERTICAL
            layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent)

            ankoView({ RecommendationsSectionHeaderView(it) }, theme = 0) {
                seeAllTextView.setOnClickListener {
                    onSeeAllClickListener?.invoke()
                }
            }.lparams(matchParent, wrapContent)

            recyclerView = recyclerView {
                // With clipToPadding off, cards start 16dp in from each edge but scroll through
                // the padding instead of being cut off at it.
                horizontalPadding = dip(16)
                clipToPadding = false

                layoutManager = LinearLayoutManager(
                    context,
                    LinearLayoutManager.HORIZONTAL,
                    false
                )

                // A transparent 10dp divider serves only as the gap between neighbouring cards.
                addItemDecoration(
                    VerticalDividerItemDecoration.Builder(context)
                        .size(dip(10))
                        .color(Color.TRANSPARENT)
                        .build()
                )

                // Qualified because inside this block a bare adapter would refer to the
                // RecyclerView's own property.
                adapter = this@ViewHolderView.adapter
            }.lparamsMargin(matchParent) {
                bottomMargin = dip(24)
            }
        }
    }
}
