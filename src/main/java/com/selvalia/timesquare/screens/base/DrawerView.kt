/*
 * Builds a navigation drawer in code with Anko. It is a vertical layout: a RecyclerView with a
 * header image above a fixed list of entries, then a divider, a tappable app-info row and a credit
 * footer. The entries live in navDrawerItems, filled once during init. The adapter keeps position
 * 0 for the header, so list index i is shown at adapter position i + 1. setCheckedItem stores the
 * highlighted index and rebinds the old and new rows, taps go to callbacks assigned from outside,
 * and onMeasure keeps the width within 80% of the screen.
 */
package com.selvalia.timesquare.screens.base

import android.content.Context
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.selvalia.timesquare.R
import com.selvalia.timesquare.extensions.*

import nl.selvalia.selvalia_extensions.*

import org.jetbrains.anko.*
import org.jetbrains.anko.recyclerview.v7.*

import kotlin.math.min

class DrawerView(context: Context) : _LinearLayout(context) {

    class NavDrawerItem(var drawerItem: DrawerItem, var title: String, var imageResource: Int)

    enum class DrawerItem {
        DASHBOARD,
        OUR_STORY,
        CONTACT,
        RATE,
        DARK_THEME
    }

    /**
     * Computed once at construction from the screen width in pixels, e.g. 1080 px gives (1080 *
     * 0.8).toInt() = 864.
     */
    private val maxWidth = (context.resources.displayMetrics.widthPixels * 0.8).toInt()
    private val adapter = NavDrawerAdapter()
    private val navDrawerItems = ArrayList<NavDrawerItem>()
    private val headerPadding: Int = dip(24)
    /**
     * Index into navDrawerItems, not an adapter position; -1 means no entry is highlighted.
     * Starting at 0 highlights the first entry (DASHBOARD) before setCheckedItem is ever called.
     */
    private var checkedItem = 0
    private val recyclerView: RecyclerView
    /**
     * No-op until setOnItemSelectedListener replaces it; rows read it at click time, so a later
     * replacement still takes effect.
     */
    private var itemSelectedListener: (item: DrawerItem) -> Unit = { }
    var yourAppClickedListener: () -> Unit = { }
    var creditLinkClickedListener: () -> Unit = { }

    init {
        orientation = LinearLayout.VERTICAL
        backgroundResource = R.color.background

        // Height 0 with weight 1 makes the list fill whatever vertical space the divider, app-info
        // row and footer leave.
        recyclerView = recyclerView {
            backgroundResource = R.color.background
            layoutManager = LinearLayoutManager(context)
        }.lparams(width = matchParent, height = 0, weight = 1f)

        view {
            backgroundColorResource = R.color.side_menu_footer_divider
        }.lparams(width = matchParent, height = dip(1))

        // Fixed row below the list, styled like a list entry; a tap anywhere in it calls
        // yourAppClickedListener.
        linearLayout {
            id = R.id.container
            gravity = Gravity.CENTER_VERTICAL
            backgroundColorResource = R.color.side_menu_header

            imageView {
                imageResource = R.drawable.ic_side_menu_trial
            }.lparamsMargin(dip(32), dip(32)) {
                margin = dip(16)
            }

            textView {
                gravity = Gravity.CENTER_VERTICAL
                maxLines = 1
                textColor = context.getColor(R.color.text)
                ellipsize = TextUtils.TruncateAt.END
                textSize = 16f
                setText(R.string.app_info_title)
            }.lparamsLinearLayout(matchParent, wrapContent, dipf(1f))

            // onclick
            setOnClickListener { yourAppClickedListener() }
        }.lparams(width = matchParent, height = dip(53))

        // Credit footer with two small texts side by side; only the underlined second one reacts
        // to taps.
        linearLayout {
            backgroundColorResource = R.color.side_menu_footer
            verticalPadding = dip(12)
            horizontalPadding = dip(16)

            textView {
                text = context.getString(R.string.side_menu_credit_prefix)
                textColor = context.getColor(R.color.text)
                textSize = 10f

                rightPadding = dip(4)
            }

            textView {
                text = context.getString(R.string.side_menu_credit_link)
                textColor = context.getColor(R.color.text)
                textSize = 10f
                paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG

                // onclick
                setOnClickListener { creditLinkClickedListener() }
            }

        }

        // The adapter reads navDrawerItems only when the list is laid out, so the entries added on
        // the next line appear without a notify call.
        recyclerView.adapter = adapter

        insertDefaultPages()
    }

    /**
     * The order of these adds sets each entry's index, which getPosition, checkedItem and the
     * adapter's position - 1 mapping all rely on.
     */
    fun insertDefaultPages() {
        navDrawerItems.add(NavDrawerItem(
                DrawerItem.DASHBOARD, context.getString(R.string.side_menu_dashboard), R.drawable.ic_drawer_dashboard))

        navDrawerItems.add(NavDrawerItem(
                DrawerItem.OUR_STORY, context.getString(R.string.side_menu_our_story), R.drawable.ic_drawer_our_story))

        navDrawerItems.add(NavDrawerItem(
                DrawerItem.CONTACT, context.getString(R.string.side_menu_contact), R.drawable.ic_drawer_contact))

        navDrawerItems.add(NavDrawerItem(
                DrawerItem.RATE, context.getString(R.string.side_menu_rate), R.drawable.ic_drawer_rate))

        navDrawerItems.add(NavDrawerItem(
                DrawerItem.DARK_THEME, context.getString(R.string.side_menu_dark_theme), R.drawable.ic_drawer_dark_theme))
    }

    /**
     * EXACTLY specs pass through unchanged; AT_MOST becomes EXACTLY at the smaller of the offered
     * size and maxWidth; UNSPECIFIED becomes exactly maxWidth. Example with maxWidth 864: AT_MOST
     * 1000 gives exactly 864, AT_MOST 700 gives exactly 700.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val newWidth = when (View.MeasureSpec.getMode(widthMeasureSpec)) {
            View.MeasureSpec.EXACTLY -> widthMeasureSpec
            View.MeasureSpec.AT_MOST -> View.MeasureSpec.makeMeasureSpec(min(View.MeasureSpec.getSize(widthMeasureSpec), maxWidth), View.MeasureSpec.EXACTLY)
            else /* UNSPECIFIED */ -> View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.EXACTLY)
        }
        super.onMeasure(newWidth, heightMeasureSpec)
    }

    /**
     * Both notifications add 1 to skip the header row. Example: moving from DASHBOARD (index 0) to
     * CONTACT (index 2) rebinds adapter positions 1 and 3. An item missing from the list gives -1,
     * so only the old row is rebound and nothing stays highlighted.
     */
    fun setCheckedItem(item: DrawerItem) {
        val oldPosition = this.checkedItem
        this.checkedItem = getPosition(item)
        if (oldPosition >= 0 && oldPosition < navDrawerItems.size) {
            adapter.notifyItemChanged(oldPosition + 1)
        }
        if (this.checkedItem >= 0 && this.checkedItem < navDrawerItems.size) {
            adapter.notifyItemChanged(this.checkedItem + 1)
        }
    }

    /**
     * Linear search that returns the index of the first entry with this DrawerItem, or -1 when
     * none matches.
     */
    private fun getPosition(checkedItem: DrawerItem): Int {
        for ((i, navDrawerItem) in navDrawerItems.withIndex()) {
            if (navDrawerItem.drawerItem == checkedItem) {
                return i
            }
        }
        return -1
    }

    fun setOnItemSelectedListener(listener: (DrawerItem) -> Unit) {
        itemSelectedListener = listener
    }

    /**
     * The header's view is one image built from a fresh AnkoContext; it has nothing to bind, so
     * onBindViewHolder skips it.
     */
    private inner class HeaderViewHolder : RecyclerView.ViewHolder(AnkoContext.create(context).apply {

        imageView {
            elevation = dipf(8f)
            backgroundResource = R.color.side_menu_header
            scaleType = ImageView.ScaleType.CENTER_CROP
            horizontalPadding = dip(36)
            // The top padding includes the theme's action bar height, which pushes the header
            // artwork below that height.
            topPadding = context.attrDimen(R.attr.actionBarSize) + dip(36)
            bottomPadding = dip(60)

            imageResource = R.drawable.timesquare_header
        }.layoutParams = LinearLayout.LayoutParams(matchParent, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
            bottomMargin = dip(8)
        }

    }.view)

    private inner class NormalViewHolder : RecyclerView.ViewHolder(AnkoContext.create(context).apply {

        linearLayout {
            id = R.id.container
            gravity = Gravity.CENTER_VERTICAL

            imageView {
                id = R.id.image
            }.lparamsMargin(dip(32), dip(32)) {
                margin = dip(16)
            }

            textView {
                id = R.id.txt
                gravity = Gravity.CENTER_VERTICAL
                maxLines = 1
                textColor = context.getColor(R.color.text)
                ellipsize = TextUtils.TruncateAt.END
                textSize = 16f
            }.lparamsLinearLayout(matchParent, wrapContent, dipf(1f))

        }.layoutParams = LinearLayout.LayoutParams(matchParent, dip(53))

    }.view) {

        // These ids are the ones given to the row views in the layout built above.
        val container: ViewGroup by bindView(R.id.container)
        val textView: TextView by bindView(R.id.txt)
        val imageView: ImageView by bindView(R.id.image)

        fun onBind(navDrawerItem: NavDrawerItem) {
            // Compares the adapter position with checkedItem shifted past the header, so rebinding
            // after setCheckedItem updates the highlight.
            setSelected(adapterPosition == checkedItem + 1)
            textView.text = navDrawerItem.title
            imageView.setImageResource(navDrawerItem.imageResource)

        }

        // A selected row gets a flat color; otherwise it gets the drawable from
        // getSelectableItemBackgroundDrawable.
        fun setSelected(selected: Boolean) {
            if (selected) {
                container.background = ColorDrawable(context.getColor(R.color.selected_item_background))
            } else {
                container.background = (context.getSelectableItemBackgroundDrawable())
            }
        }

    }

    private inner class NavDrawerAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * Only the header uses headerViewType, and getItemViewType returns it only for position 0.
         */
        private val normalViewType = 1
        private val headerViewType = 2

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            if (viewType == headerViewType) {
                return HeaderViewHolder()
            }
            val holder = NormalViewHolder()
            // One listener per holder. It reads adapterPosition when clicked, so a recycled holder
            // reports the row it currently shows, minus 1 for the header.
            holder.itemView.setOnClickListener {
                itemSelectedListener(navDrawerItems[holder.adapterPosition - 1].drawerItem)
            }
            return holder
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is NormalViewHolder) {
                // Position 0 is the header, so rows map to navDrawerItems[position - 1].
                val item = navDrawerItems[position - 1]
                holder.onBind(item)
            }
        }

        /**
         * One extra row for the header; with no entries the count is 1 and only the header shows.
         */
        override fun getItemCount(): Int = navDrawerItems.size + 1

        override fun getItemViewType(position: Int): Int {
            if (position == 0) {
                return headerViewType
            }
            return normalViewType
        }

    }

}
