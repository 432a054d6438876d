/*
 * Builds the festival voting screen in code with the Anko DSL. The screen stacks a background
 * image, a colored overlay, a column and a hidden progress wheel. The column holds a toolbar, a
 * scrolling area with intro text, an uppercase code field and an empty choices list, and a yellow
 * vote button. The constructor assigns every lateinit field while building the tree, passes the
 * tree to setupView and sets up a transparent status bar. updateStatusBarView then moves the
 * toolbar below that bar. VoteChoiceItemView is a 70dp row pairing a numbered artist image with a
 * title, filled by setArtist.
 */
package com.selvalia.timesquare.screens.festival.vote

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.InputFilter
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.view.WindowInsets
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.squareup.picasso.Picasso
import com.selvalia.timesquare.R
import com.selvalia.timesquare.customviews.ProgressWheel
import com.selvalia.timesquare.extensions.fallback
import com.selvalia.timesquare.extensions.fitCenterCrop
import com.selvalia.timesquare.extensions.festivalBackgroundImageView
import com.selvalia.timesquare.extensions.lparamsMargin
import com.selvalia.timesquare.extensions.progressWheel
import com.selvalia.timesquare.extensions.setClearable
import com.selvalia.timesquare.models.realm.festival.FestivalArtist
import com.selvalia.timesquare.screens.base.BaseScreenView
import com.selvalia.timesquare.screens.festival.general.FestivalAppToolbar
import com.selvalia.timesquare.screens.festival.general.FestivalBackgroundImageView
import nl.selvalia.selvalia_extensions.color
import nl.selvalia.selvalia_extensions.font
import org.jetbrains.anko.UI
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.editText
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.hintTextColor
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageView
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.margin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

/**
 * Screen view whose widgets are exposed as lateinit fields, all assigned inside init before the
 * constructor returns, so reading them afterwards cannot throw.
 */
class FestivalVoteScreenView(context: Context): BaseScreenView(context) {

    lateinit var backgroundImageView: FestivalBackgroundImageView
    lateinit var codeEditText: EditText
    lateinit var voteChoicesLinearLayout: LinearLayout
    lateinit var voteButtonTextView: TextView
    lateinit var progressWheel: ProgressWheel

    init {
        val layoutView = context.UI {

	// Children of this frame are drawn in order, so the overlay tints the background image and the
	// progress wheel, added last, sits above everything else.
	frameLayout {
        backgroundImageView = festivalBackgroundImageView { }.lparams(matchParent, matchParent)
	view {
	backgroundColorResource = R.color.festival_background_overlay
	}.lparams(matchParent, matchParent)

	verticalLayout {
	// The toolbar is built from the layout's own context
	ankoView({ FestivalAppToolbar(this@verticalLayout.context) }, theme = 0) {}
	// Height 0 with weight 1 lets the scroll area take whatever space the toolbar and vote button
	// leave, keeping the button pinned at the bottom even when the choices list grows.
	scrollView {
	isFillViewport = true
	verticalLayout {
	textView {
	gravity = Gravity.CENTER_HORIZONTAL
	textColor = Color.WHITE
	textSize = 17f
	verticalPadding = dip(30)
	horizontalPadding = dip(40)
	text = context.getString(R.string.votenow_text)
	}.lparams(matchParent, wrapContent)

	// The AllCaps filter uppercases every inserted character, including pasted text. The
	// CAP_CHARACTERS flag only asks the keyboard for capitals, so "ab12" still ends up as "AB12".
	codeEditText = editText {
	// Uppercase input
	filters = arrayOf<InputFilter>(InputFilter.AllCaps())
	compoundDrawablePadding = dip(6)
	backgroundColorResource = R.color.white
	imeOptions = EditorInfo.IME_ACTION_DONE
	inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
	// Only one line
	maxLines = 1
	textColorResource = R.color.black
	hint = context.getString(R.string.votenow_unique_code)
	hintTextColor = context.color(R.color.searchtext)
	gravity = Gravity.CENTER
	setClearable()
	}.lparamsMargin(matchParent) {
	horizontalMargin = dip(16)
	bottomMargin = dip(16)
	}

	// Starts empty here; its dividers come from the current theme's list divider drawable.
	voteChoicesLinearLayout = verticalLayout {
	// Read the theme's list divider
	context.obtainStyledAttributes(intArrayOf(android.R.attr.listDivider)).apply {
	// Apply as dividerDrawable in LinearLayout
	dividerDrawable = getDrawable(0)
	// The TypedArray must be recycled once the drawable is read, and must not be touched after
	// this call.
	recycle()
	}
	// Show dividers at the beginning, between items and at the end
	showDividers = LinearLayout.SHOW_DIVIDER_BEGINNING or LinearLayout.SHOW_DIVIDER_MIDDLE or LinearLayout.SHOW_DIVIDER_END

	}.lparams(matchParent, wrapContent)
	}.lparams(matchParent, dip(0))
	}.lparams(matchParent, dip(0), weight = 1f)

	voteButtonTextView = textView {
	backgroundColorResource = R.color.votenow_yellow
	text = context.getString(R.string.vote)
	gravity = Gravity.CENTER
	isAllCaps = true
	textColorResource = R.color.vote_now_textcolor
	textSize = 20f
	verticalPadding = dip(12)
	typeface = context.font(R.font.montserrat_bold)
	setTypeface(typeface, Typeface.BOLD)

	}.lparamsMargin(matchParent, wrapContent) {
	margin = dip(35)
	topMargin = dip(20)
	}

	}
	// Starts GONE, so it takes no space and draws nothing until its visibility is changed.
	progressWheel = progressWheel { visibility = View.GONE }
	}.lparamsMargin(matchParent, matchParent)
        }.view

        // Runs only after the whole tree exists, so every lateinit field is already set when
        // setupView receives the root.
        setupView(layoutView)
        setStatusbarTranslucent(true)
        setStatusbarColor(Color.TRANSPARENT)
    }

    /**
     * With a null insets object the top margin falls back to 0. With a 24px top inset the toolbar
     * gets a 24px top margin, which stops it from drawing under the translucent status bar.
     */
    override fun updateStatusBarView(windowInsets: WindowInsets?) {
        super.updateStatusBarView(windowInsets)
        // Push the toolbar below the status bar
        toolbar?.lparamsMargin?.topMargin = windowInsets?.systemWindowInsetTop ?: 0
        // A changed margin is not applied until layout runs again, so a layout pass is requested
        // explicitly.
        toolbar?.requestLayout()
    }

    /**
     * One vote choice row: a 70dp square tile on the left with the image, a dark overlay and a
     * large number, and the title to its right.
     */
    class VoteChoiceItemView(context: Context): _LinearLayout(context) {

        lateinit var artistImageView: ImageView
        lateinit var numberTextView: TextView
        lateinit var titleTextView: TextView

        init {
	// Called with the row itself as receiver, so it sets the row's own size: full width, 70dp
	// high.
	lparams(matchParent, dip(70))
	rightPadding = dip(17)

	frameLayout {
        artistImageView = imageView {
        backgroundColor = Color.BLACK
        scaleType = ImageView.ScaleType.CENTER_CROP
        }.lparams(matchParent, matchParent)

        view {
        backgroundColorResource = R.color.black_transparent_light
        }.lparams(matchParent, matchParent)

        numberTextView = textView {
        // setArtist never changes this number, so it stays "1" unless set elsewhere.
        text = "1"
        gravity = Gravity.CENTER
        textSize = 37f
        textColor = Color.WHITE
        }.lparams(matchParent, matchParent)

        }.lparams(dip(70), dip(70))

	titleTextView = textView {
	typeface = context.font(R.font.montserrat_semibold)
	gravity = Gravity.CENTER_VERTICAL
	// no more than 2 lines
	maxLines = 2
	leftPadding = dip(16)
	textSize = 18f
	textColor = Color.WHITE
	text = context.getString(R.string.votenow_select)
	}.lparams(wrapContent, matchParent)

        }
    
        /**
         * A blank imageUrl becomes null through takeIf instead of being passed on as a path. The
         * title is replaced by the artist's title.
         */
        fun setArtist(artist: FestivalArtist) {
            Picasso.get().load(artist.imageUrl.takeIf { it.isNotBlank() })
                .fitCenterCrop()
                .fallback(R.drawable.placeholder_image)
                .into(artistImageView)
            titleTextView.text = artist.title
        }
    }

}
