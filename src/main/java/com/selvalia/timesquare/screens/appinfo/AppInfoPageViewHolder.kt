/*
 * Holds one app info list row and shows a page's title in it. The row view is built in code as a
 * padded block with a minimum height, and it uses the theme's touch feedback background. onBind
 * only swaps the title text; the "App info" text set in init is shown until the first bind.
 */
package com.selvalia.timesquare.screens.appinfo

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selvalia.timesquare.R
import com.selvalia.timesquare.extensions.lparamsLinearLayout
import com.selvalia.timesquare.models.realm.AppInfoPage
import nl.selvalia.selvalia_extensions.font
import org.jetbrains.anko.*

class AppInfoPageViewHolder(context: Context)
    : RecyclerView.ViewHolder(AppInfoPageViewHolderView(context)) {

    // The cast always succeeds, because the constructor passes an AppInfoPageViewHolderView as the
    // item view.
    private val view = itemView as AppInfoPageViewHolderView

    fun onBind(item: AppInfoPage) {
        view.titleTextView?.text = item.title
    }

    class AppInfoPageViewHolderView(context: Context) : _LinearLayout(context) {

        var titleTextView: TextView? = null

        init {
            verticalLayout {
                layoutParams = android.widget.LinearLayout.LayoutParams(matchParent, wrapContent)

                gravity = Gravity.CENTER_VERTICAL
                minimumHeight = dip(70)
                // 20dp of padding on all four sides, together with the 70dp minimum height, sets
                // the size of the touch target.
                dip(20).let { setPadding(it, it, it, it) }
                // The extension property is only a getter with no backing field, so it works in
                // init even though it is declared further down.
                setBackgroundResource(selectableItemBackgroundResource)

                titleTextView = textView {
                    typeface = context.font(R.font.montserrat_medium)
                    textSize = 17f
                    text = "App info"
                    textColorResource = R.color.text
                }.lparamsLinearLayout(
                        width = matchParent,
                        height = wrapContent
                )
            }
            layoutParams = android.widget.LinearLayout.LayoutParams(matchParent, wrapContent)
        }

        // Resolves the theme's selectableItemBackground to a resource id
        val View.selectableItemBackgroundResource: Int
            get() {
                val value = TypedValue()
                // Passing true resolves references to the final resource. If the theme does not
                // define the attribute, resourceId stays 0, and setBackgroundResource(0) then
                // clears the background.
                context.theme.resolveAttribute(android.R.attr.selectableItemBackground, value, true)
                return value.resourceId
            }
    }
}
