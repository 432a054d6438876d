/*
 * Collects a buyer's name, contact details and shipping address for one artist shop item and
 * submits them as an order. viewCreated fills the header and binds the submit button.
 * submitButtonClicked checks the fields in a fixed order and stops at the first failure with a
 * blocking dialog. Only when every check passes does postForm build the JSON body and an
 * ArtistPostShopOrderRequest with success and failure callbacks. The request is held in
 * postOrderRequest so a new submit or onDestroy can cancel it. The loader is shown before posting
 * and hidden in each callback.
 */
package com.selvalia.timesquare.screens.artist.shop

import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog

import com.selvalia.timesquare.R
import com.selvalia.timesquare.models.realm.artist.Artist
import com.selvalia.timesquare.screens.base.BaseScreen

import nl.selvalia.selvalia_extensions.closeKeyboard
import nl.selvalia.selvalia_extensions.drawable
import nl.selvalia.selvalia_extensions.getString
import nl.selvalia.selvalia_extensions.isBlank
import nl.selvalia.selvalia_extensions.isValidEmail
import nl.selvalia.selvalia_extensions.jsonObject
import nl.selvalia.selvalia_extensions.trim

class ArtistShopPlaceOrderScreen(
    private val artist: Artist,
    private val artistShopItemId: Long,
    private val artistShopItemTitle: String,
    private val artistShopItemPrice: String

) : BaseScreen<ArtistShopPlaceOrderScreenView>() {

    /**
     * isLoading mirrors whether the loader is visible, so setLoading can ignore calls that would
     * not change it.
     */
    private var isLoading = false
    private var postOrderRequest: ArtistPostShopOrderRequest? = null

    private fun setLoading(value: Boolean) {
        if (isLoading != value) {
            isLoading = value

            if (value) {
                showLoader()

            } else {
                hideLoader()
            }
        }
    }

    override fun createView(): ArtistShopPlaceOrderScreenView =
        ArtistShopPlaceOrderScreenView(context)

    override fun viewCreated() {
        super.viewCreated()

        setupToolbar(true, "")

        view.toolbar?.navigationIcon = context.drawable(R.drawable.ic_back_white)

        view.backgroundImageView.setArtist(artist)
        // Title and price strings are joined as given: "Poster" and "15" show as "Poster € 15".
        view.itemAndPriceTextView.text = "$artistShopItemTitle € $artistShopItemPrice"

        view.submitButton.setOnClickListener { submitButtonClicked() }
    }

    /**
     * Fields are checked top to bottom, and each is trimmed before its test so that
     * whitespace-only input counts as blank. With an empty surname and a bad email, only the
     * surname error is shown. The phone number is trimmed but never tested, so an empty phone
     * passes.
     */
    private fun submitButtonClicked() {
        view.closeKeyboard()

        view.firstNameField.editText.trim()

        if (view.firstNameField.editText.isBlank()) {
            showFormError(R.string.shop_form_first_name_error)
            return
        }

        view.surnameField.editText.trim()

        if (view.surnameField.editText.isBlank()) {
            showFormError(R.string.shop_form_surname_error)
            return
        }

        view.emailAddressField.editText.trim()

        // The email must be non-blank and must also pass isValidEmail on its trimmed text.
        if (view.emailAddressField.editText.isBlank() ||
                !view.emailAddressField.editText.getString().isValidEmail) {

            showFormError(R.string.shop_form_email_address_error)
            return
        }

        view.phoneNumberField.editText.trim()

        view.streetHouseField.editText.trim()

        if (view.streetHouseField.editText.isBlank()) {
            showFormError(R.string.shop_form_street_house_error)
            return
        }

        view.postalCodeField.editText.trim()

        if (view.postalCodeField.editText.isBlank()) {
            showFormError(R.string.shop_form_postal_code_error)
            return
        }

        view.townField.editText.trim()

        if (view.townField.editText.isBlank()) {
            showFormError(R.string.shop_form_town_error)
            return
        }

        view.countryField.editText.trim()

        if (view.countryField.editText.isBlank()) {
            showFormError(R.string.shop_form_country_error)
            return
        }

        if (!view.privacyStatementCheckbox.isChecked) {
            showFormError(R.string.shop_form_risk_statement_error)
            return
        }

        postForm()
    }

    /**
     * No dialog is built once the activity is finishing. Because the dialog is not cancelable, the
     * user must press OK, which only dismisses it and leaves the form as entered.
     */
    private fun showFormError(@StringRes messageStringRes: Int) {
        val context = activity
        if (context?.isFinishing == true) {
            return

        } else {
            AlertDialog.Builder(context).apply {
                setCancelable(false)
                setTitle(R.string.error_title)
                setMessage(messageStringRes)
                setPositiveButton(this.context.getString(R.string.ok)) { _, _ -> /* NOP */ }
                show()
            }
        }
    }

    private fun postForm() {
        // Any earlier request held here is cancelled before being replaced, so the screen keeps at
        // most one reference to an outstanding order request.
        postOrderRequest?.cancelRequest()

        showLoader()

        // Field values are read at this moment, after submitButtonClicked has trimmed and
        // validated them.
        postOrderRequest = ArtistPostShopOrderRequest(

            artistId = artist.id,

            jsonObject = jsonObject(
                "itemId" to artistShopItemId,
                "firstName" to view.firstNameField.editText.getString(),
                "surname" to view.surnameField.editText.getString(),
                "email" to view.emailAddressField.editText.getString(),
                "phone" to view.phoneNumberField.editText.getString(),
                "address" to view.streetHouseField.editText.getString(),
                "postal" to view.postalCodeField.editText.getString(),
                "city" to view.townField.editText.getString(),
                "country" to view.countryField.editText.getString()
            ),

            callbackSuccess = {
                hideLoader()

                val context = activity
                if (context?.isFinishing == true) {
                    // The labelled return leaves only this callback lambda, skipping the dialog
                    // when the activity is finishing.
                    return@ArtistPostShopOrderRequest

                } else {
                    AlertDialog.Builder(context).apply {
                        setCancelable(false)
                        setTitle(R.string.shop_submit_success_title)
                        setMessage(R.string.shop_submit_success_message)
                        // After a successful order, OK leaves the screen through navigator.goBack.
                        setPositiveButton(this.context.getString(R.string.ok)) { _, _ -> navigator.goBack() }
                        show()
                    }
                }
            },

            callbackFailure = {
                hideLoader()

                val context = activity
                if (context?.isFinishing == true) {
                    return@ArtistPostShopOrderRequest

                } else {
                    AlertDialog.Builder(context).apply {
                        setCancelable(false)
                        setTitle(R.string.request_error_title)
                        setMessage(R.string.request_error)
                        // On failure, OK only dismisses the dialog, so the filled form stays for
                        // another submit.
                        setPositiveButton(this.context.getString(R.string.ok)) { _, _ -> /* NOP */ }
                        show()
                    }
                }
            }
        )
    }

    fun showLoader() {
        view.loaderView.show()
    }

    fun hideLoader() {
        view.loaderView.hide()
    }

    override fun onDestroy() {
        super.onDestroy()

        // This passes null to the background view in place of the artist set in viewCreated.
        view.backgroundImageView.setArtist(null)

        // The pending request is cancelled because its callbacks use view, activity and navigator
        // after the screen is gone.
        postOrderRequest?.cancelRequest()
    }

}
