/*
 * Builds an order form in code with the Anko DSL, layered in a frame over a full-screen background
 * image. The form has a toolbar, a scrolling column of title, item-and-price line, disclaimer,
 * eight labelled input fields, a required note, a privacy checkbox and a submit button, with a
 * loader overlay on top. Every view reference is a public lateinit property assigned inside init,
 * so reading one before construction finishes throws. FormEditText pairs a label with an input,
 * and formEditText creates one, labels it, then runs the caller's setup. The status bar is made
 * translucent and transparent, so updateStatusBarView pushes the toolbar below the top inset.
 */
package com.selvalia.timesquare.screens.artist.shop

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.InputType
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowInsets
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.selvalia.timesquare.R
import com.selvalia.timesquare.customviews.BorderDrawable
import com.selvalia.timesquare.customviews.ButtonView
import com.selvalia.timesquare.customviews.LoaderView
import com.selvalia.timesquare.extensions.lparamsMargin
import com.selvalia.timesquare.extensions.artistBackgroundImageView
import com.selvalia.timesquare.screens.artist.general.ArtistBackgroundImageView
import com.selvalia.timesquare.screens.base.BaseScreenView

import nl.selvalia.selvalia_extensions.attrDimen
import nl.selvalia.selvalia_extensions.font
import nl.selvalia.selvalia_extensions.string
import nl.selvalia.selvalia_extensions.drawable
import nl.selvalia.selvalia_extensions.color
import nl.selvalia.selvalia_extensions.setLineSpacingMult
import nl.selvalia.selvalia_extensions.appendCompat

import org.jetbrains.anko.UI
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.textResource
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.padding
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.textView
import org.jetbrains.anko.editText
import org.jetbrains.anko.checkBox
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.appcompat.v7.toolbar
import org.jetbrains.anko.custom.ankoView

class ArtistShopPlaceOrderScreenView(context: Context) : BaseScreenView(context) {

    /**
     * A vertical stack of a 12sp white label over a white EditText with black 17sp text. Both
     * child references are assigned once in init. Extending _LinearLayout gives the children
     * Anko's lparams extension.
     */
    class FormEditText(context: Context) : _LinearLayout(context) {
        val labelTextView: TextView
        val editText: EditText

        init {
            orientation = LinearLayout.VERTICAL

            labelTextView = textView {
                textSize = 12f
                textColor = Color.WHITE
            }.lparams(matchParent, wrapContent) {
                bottomMargin = dip(4)
            }

            editText = editText {
                backgroundColorResource = R.color.white
                textColorResource = R.color.black
                padding = dip(11)
                textSize = 17f
            }.lparams(matchParent, wrapContent)
        }

        /**
         * Each call rebuilds the label from scratch, so calling it twice never stacks two
         * asterisks. For example, ("Town", true) gives "Town *" with only the " *" in
         * artistYellow, while ("Town", false) gives plain "Town". SPAN_EXCLUSIVE_EXCLUSIVE keeps
         * the colour span from growing over text inserted at its edges.
         */
        fun setLabelText(text: String, required: Boolean) {
            val builder = SpannableStringBuilder(text)

            if (required) {
                val colorSpan = ForegroundColorSpan(context.color(R.color.artistYellow))
                builder.appendCompat(" *", colorSpan, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }

            labelTextView.text = builder
        }
    }

    /**
     * ankoView creates the FormEditText and adds it to the receiver ViewGroup, and theme 0
     * requests no theme wrapper. The label is set before init runs, so a caller's init block can
     * still change the label or configure editText. The view is returned so the caller can chain
     * lparams.
     */
    private inline fun ViewGroup.formEditText(labelText: String, required: Boolean, init: FormEditText.() -> Unit = {}): FormEditText {
        return ankoView({ FormEditText(it) }, theme = 0) {
            setLabelText(labelText, required)
            init()
        }
    }

    /**
     * Drawn first in the frame, so it sits beneath every other view.
     */
    lateinit var backgroundImageView: ArtistBackgroundImageView

    /**
     * No text is set in this class, so it stays empty until assigned from outside.
     */
    lateinit var itemAndPriceTextView: TextView

    lateinit var firstNameField: FormEditText
    lateinit var surnameField: FormEditText
    lateinit var emailAddressField: FormEditText
    lateinit var phoneNumberField: FormEditText
    lateinit var streetHouseField: FormEditText
    lateinit var postalCodeField: FormEditText
    lateinit var townField: FormEditText
    lateinit var countryField: FormEditText

    /**
     * Its checked state is neither read nor set in this class.
     */
    lateinit var privacyStatementCheckbox: CheckBox
    lateinit var submitButton: ButtonView

    lateinit var loaderView: LoaderView

    /**
     * Content draws behind the status bar, so the toolbar's top margin is set to the inset height,
     * or 0 when no insets are passed. For example, a 24px inset moves the toolbar down 24px.
     * requestLayout is needed because changing the margin on the existing params does not
     * remeasure the view by itself. The safe calls make this a no-op while toolbar is null.
     */
    override fun updateStatusBarView(windowInsets: WindowInsets?) {
        super.updateStatusBarView(windowInsets)
        toolbar?.lparamsMargin?.topMargin = windowInsets?.systemWindowInsetTop ?: 0
        toolbar?.requestLayout()
    }

    init {
        setupView(context.UI {
            frameLayout {
                // FrameLayout stacks children in the order they are added, so this image is the
                // bottom layer.
                backgroundImageView = artistBackgroundImageView(R.drawable.default_background).lparams(matchParent, matchParent) {}

                verticalLayout {
                    // A translucent black layer over the image keeps the white text readable.
                    backgroundColorResource = R.color.black_transparent_light

                    // Set toolbar
                    toolbar {
                        id = R.id.toolbar
                        backgroundResource = R.color.navigation_bar
                        setTitleTextColor(this.context.getColor(R.color.text))

                        // Border drawable as toolbar background
                        background = BorderDrawable().also {
                            it.setBorderAlpha(76)
                        }

                    }.lparamsMargin(matchParent, this@verticalLayout.context.attrDimen(R.attr.actionBarSize))
                            .lparams(matchParent, context.attrDimen(R.attr.actionBarSize))

                    // Only the form scrolls. The toolbar sits outside the scroll view and stays
                    // fixed at the top.
                    scrollView {

                        verticalLayout {

                            padding = dip(16)

                            // The static title uses a bold font at 24sp, set apart from the 17sp
                            // medium-weight item line below it.
                            textView {
                                textColor = Color.WHITE
                                textSize = 24f
                                typeface = context.font(R.font.montserrat_bold)

                                setText(R.string.shop_form_order_title)

                            }.lparamsMargin(matchParent, wrapContent)

                            itemAndPriceTextView = textView {
                                textColor = Color.WHITE
                                textSize = 17f
                                typeface = context.font(R.font.montserrat_medium)
                            }.lparamsMargin(matchParent, wrapContent) {
                                topMargin = dip(6)
                            }

                            textView {
                                textColor = Color.WHITE
                                textSize = 17f
                                typeface = Typeface.defaultFromStyle(Typeface.ITALIC)
                                setLineSpacingMult(1.4f)

                                // The disclaimer uses italic with 1.4x line spacing and 20dp
                                // margins above and below, which separate the heading block from
                                // the fields.
                                setText(R.string.shop_form_disclaimer_message)

                            }.lparamsMargin(matchParent, wrapContent) {
                                topMargin    = dip(20)
                                bottomMargin = dip(20)
                            }

                            // Setup edit texts
                            firstNameField    = formEditText(context.string(R.string.shop_form_first_name_placeholder), required = true) { editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS }.lparams(matchParent, wrapContent) { bottomMargin = dip(17) }
                            surnameField      = formEditText(context.string(R.string.shop_form_surname_placeholder), required = true) { editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS }.lparams(matchParent, wrapContent) { bottomMargin = dip(17) }
                            emailAddressField = formEditText(context.string(R.string.shop_form_email_address_placeholder), required = true) { editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS }.lparams(matchParent, wrapContent) { bottomMargin = dip(17) }
                            // Phone is the only field created with required = false, so its label
                            // gets no asterisk. TYPE_CLASS_PHONE brings up a phone keypad rather
                            // than a text keyboard.
                            phoneNumberField  = formEditText(context.string(R.string.shop_form_phone_number_placeholder), required = false) { editText.inputType = InputType.TYPE_CLASS_PHONE }.lparams(matchParent, wrapContent) { bottomMargin = dip(17) }

                            streetHouseField  = formEditText(context.string(R.string.shop_form_street_house_placeholder), required = true) { editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS }.lparams(matchParent, wrapContent) { bottomMargin = dip(17) }
                            // CAP_CHARACTERS upper-cases every letter typed into the postal code.
                            // The name, address, town and country fields use CAP_WORDS, which
                            // capitalises each word instead.
                            postalCodeField   = formEditText(context.string(R.string.shop_form_postal_code_placeholder), required = true) { editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS }.lparams(matchParent, wrapContent) { bottomMargin = dip(17) }
                            townField         = formEditText(context.string(R.string.shop_form_town_placeholder), required = true) { editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS }.lparams(matchParent, wrapContent) { bottomMargin = dip(17) }
                            // The last field gets a 13dp gap instead of 17dp, which keeps it
                            // closer to the required note that follows.
                            countryField      = formEditText(context.string(R.string.shop_form_country_placeholder), required = true) { editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS }.lparams(matchParent, wrapContent) { bottomMargin = dip(13) }

                            // Right-aligned in the same yellow as the label asterisks, so it reads
                            // as the key for them.
                            textView {
                                textColorResource = R.color.artistYellow
                                textSize = 12f
                                gravity = Gravity.RIGHT

                                setText(R.string.required)

                            }.lparamsMargin(matchParent, wrapContent) {
                                bottomMargin = dip(20)
                            }

                            // The platform check mark is replaced by a selector drawable. Gravity
                            // TOP lines the box up with the first line of the multi-line text, the
                            // negative 3dp top padding nudges the text upward, and the 10dp left
                            // padding spaces it from the box.
                            privacyStatementCheckbox = checkBox {
                                buttonDrawable = context.drawable(R.drawable.checkbox_selector)

                                gravity = Gravity.TOP

                                topPadding = dip(-3)
                                leftPadding = dip(10)

                                setLineSpacingMult(1.44f)
                                textSize = 17f

                                setText(R.string.shop_form_checkbox_text)

                            }.lparams(matchParent, wrapContent) {
                                bottomMargin = dip(30)
                            }

                            // Built through ankoView like the form fields, with its colour set to
                            // artistYellow. No click listener is attached here.
                            submitButton = ankoView({ ButtonView(it) }, theme = 0) {
                                textResource = R.string.shop_submit_form

                                setColor(context.color(R.color.artistYellow))
                            }.lparams(matchParent, wrapContent) {

                            }

                        }.lparams(matchParent, matchParent)

                    }.lparams(matchParent, matchParent)

                }.lparams(matchParent, matchParent)

                // Added last to the frame, so it draws above the background, the form and the
                // toolbar, and fills the whole screen.
                loaderView = ankoView({ LoaderView(it) }, theme = 0) {
                    lparamsMargin(matchParent, matchParent)
                    styleWithBackground()
                }.lparams(matchParent, matchParent)

            }.lparamsMargin(matchParent, matchParent)
        }.view)

        // Setup status bar
        setStatusbarTranslucent(true)
        // A fully transparent colour. Together with the translucent flag, content draws
        // behind the status bar, which is why the toolbar gets the inset margin.
        setStatusbarColor(Color.TRANSPARENT)
    }
}
