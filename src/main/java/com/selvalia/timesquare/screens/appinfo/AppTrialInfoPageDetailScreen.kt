/*
 * Shows an info page's title and HTML text above a code input, and sends the entered trial code to
 * the server through an AddTrialRequest when the verify button is pressed. The code field follows
 * each input change, and the button reads it at click time. While the request runs, setLoading
 * lays a clickable overlay with a spinner over the view, and every callback removes it before
 * reacting. On success the user confirms a dialog and the screen is replaced by a venue or
 * festival app screen. Failures show a retry prompt or a failure dialog that clears the input.
 */
package com.selvalia.timesquare.screens.appinfo

import android.app.Activity
import android.view.ViewGroup
import android.view.WindowInsets
import androidx.appcompat.app.AlertDialog
import com.selvalia.timesquare.R
import com.selvalia.timesquare.activities.MainActivity
import com.selvalia.timesquare.extensions.lparamsMargin
import com.selvalia.timesquare.extensions.progressWheel
import com.selvalia.timesquare.extensions.replaceSystemWindowInsets
import com.selvalia.timesquare.extensions.setHtmlText
import com.selvalia.timesquare.models.realm.AppInfoPage
import com.selvalia.timesquare.networking.RequestManager
import com.selvalia.timesquare.networking.requests.AddTrialRequest
import com.selvalia.timesquare.screens.base.BaseScreen
import com.selvalia.timesquare.screens.festival.tabbar.FestivalAppScreen
import com.selvalia.timesquare.screens.venue.tabbar.VenueAppScreen
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import nl.selvalia.selvalia_extensions.hideKeyboard
import nl.selvalia.selvalia_extensions.objNull
import nl.selvalia.selvalia_extensions.removeFromSuperView
import nl.selvalia.selvalia_extensions.startActivityIfFound
import nl.selvalia.selvalia_extensions.webIntent
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.matchParent
import org.json.JSONObject

class AppTrialInfoPageDetailScreen(var appInfoPage: AppInfoPage) : BaseScreen<AppTrialInfoPageDetailScreenView>() {

  /**
   * Guards setLoading so repeated calls with the same value neither stack overlays nor remove one
   * twice.
   */
  private var isLoading = false

  private fun setLoading(value: Boolean) {
    when {
      isLoading == value -> {
        // no-op
      }

      value -> {
        isLoading = value
        // The overlay fills the view and is clickable, so touches on the form beneath are absorbed
        // while the request is pending; the reference is kept for later removal.
        loaderView = view.frameLayout {
          backgroundResource = R.color.loader_overlay_background
          isClickable = true
          progressWheel()
        }.lparamsMargin(matchParent, matchParent)
      }

      else -> {
        isLoading = value
        loaderView?.removeFromSuperView()
      }
    }
  }
  private var loaderView: ViewGroup? = null

  private var verifyCodeRequest: AddTrialRequest? = null
  /**
   * Latest value reported by the code input; it starts empty, so pressing verify before typing
   * sends an empty code.
   */
  private var code = ""

  override fun createView() = AppTrialInfoPageDetailScreenView(context)

  override fun viewCreated() {
    super.viewCreated()

    setupToolbar(true, "")

    view.textTextView.setHtmlText(appInfoPage.text, navigator)
    view.titleTextView.text = appInfoPage.title

    view.verifyCodeButton.setOnClickListener { verifyTrialCode(code) }
    view.codeInput.setCodeChanged {
      code = it
      // Six characters counts as a complete code: the keyboard is hidden, but verification still
      // waits for the button.
      if (code.length == 6) {
        (context as MainActivity).hideKeyboard()
      }
    }
  }

  /**
   * Wires three callbacks: a JSON success handler, a handler with no arguments that offers cancel
   * or retry, and a handler given a status code. Each retry calls this method again with the same
   * code, building a new request.
   */
  fun verifyTrialCode(trialCode: String) {
    setLoading(true)
    verifyCodeRequest = AddTrialRequest(RequestManager.getInstance(), trialCode,
      { responseData: JSONObject ->
        setLoading(false)
        val trialCodeObject = responseData.objNull("trialCode")
        // A missing trialCode object and a missing endDate both give 0.
        val endDate = trialCodeObject?.optLong("endDate", 0L) ?: 0L
        val format = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault())
        val activity = context as? Activity
        // Dialogs are skipped only when the context is an Activity that is finishing; a
        // non-Activity context still shows them.
        if (activity == null || !activity.isFinishing) {
          val builder = AlertDialog.Builder(context)
          // Not cancelable, so the user must press OK, which is where navigation happens.
          builder.setCancelable(false)
          builder.setTitle(R.string.app_trial_code_success_title)
          // endDate is read as seconds and scaled to milliseconds, e.g. 86400 becomes 86400000,
          // then formatted as day-month-year.
          builder.setMessage(
              builder.context.getString(R.string.app_trial_code_sucess_message,
                  format.format(Date().also { it.time = endDate * 1000 })))
          builder.setPositiveButton(R.string.app_trial_code_ok) { _, _ ->
            val venueId = responseData.objNull("venue")?.optLong("id")
            val festivalId = responseData.objNull("festival")?.optLong("id")
            // optLong gives 0 rather than null for a missing id, so a present venue object always
            // wins; with neither object the dialog just closes and the screen stays.
            if (venueId != null) {
              navigator.replaceCurrentScreen(VenueAppScreen(venueId, true))
            } else if (festivalId != null) {
              navigator.replaceCurrentScreen(FestivalAppScreen(festivalId, true))
            }
          }

          builder.show()
        }
      },
      {
        setLoading(false)
        // Cancel does nothing; retry repeats the request.
        RequestManager.getInstance()
            .showGenericRequestCancelOrRetryError(context, {},
                { verifyTrialCode(trialCode) })
      },
      { statusCode: Int ->
        setLoading(false)
        when (statusCode) {
          // 403 is reported as the trial limit being exceeded, with a second button that opens a
          // contact page in a browser.
          403 -> {
            val activity = context as? Activity
            if (activity == null || !activity.isFinishing) {
              val builder = AlertDialog.Builder(context)
              builder.setCancelable(true)
              builder.setTitle(R.string.app_trial_code_failure_title)
              builder.setMessage(R.string.app_trial_code_failure_limit_exceeded_message)
              builder.setPositiveButton(R.string.ok, { _, _ ->
                  view.codeInput.post {
                    view.codeInput.clear()
                  }
              })

              builder.setNegativeButton(R.string.contact, { _, _ ->
                view.codeInput.post {
                  view.codeInput.clear()
                }
                builder.context.startActivityIfFound(webIntent("https://www.contact-app.example/contact-us"))
              })

              builder.show()
            }
          }
          // 500 gets the same cancel-or-retry prompt as the error callback.
          500 -> {
            RequestManager.getInstance()
                .showGenericRequestCancelOrRetryError(context, {},
                    { verifyTrialCode(trialCode) })
          }
          else -> {
            val activity = context as? Activity
            if (activity == null || !activity.isFinishing) {
              val builder = AlertDialog.Builder(context)
              builder.setCancelable(true)
              builder.setTitle(R.string.app_trial_code_failure_title)
              builder.setMessage(R.string.app_trial_code_failure_message)
              builder.setPositiveButton(R.string.ok, { _, _ ->
                view.codeInput.post {
                  view.codeInput.clear()
                }
              })

              // Cancel and dismiss also clear the input, so the field empties however this dialog
              // closes; clear can run more than once.
              builder.setOnCancelListener { _ ->
                view.codeInput.post {
                  view.codeInput.clear()
                }
              }

              builder.setOnDismissListener { _ ->
                view.codeInput.post {
                  view.codeInput.clear()
                }
              }


              builder.show()
            }
          }
        }
      }
    )
    verifyCodeRequest?.enqueue()
  }

  override fun onStart() {
    super.onStart()
  }

  //region WindowInsets
  override fun onWindowInsetsChanged(windowInsets: WindowInsets): WindowInsets {
    // The bottom inset goes to the view for keyboard layout and is zeroed before being passed on,
    // so the base handling receives none.
    view.handleKeyboard(windowInsets.systemWindowInsetBottom)
    return super.onWindowInsetsChanged(windowInsets
        .replaceSystemWindowInsets(bottom = 0))
  }
  //endregion

  override fun onDestroy() {
    // Cancels any pending request so its callbacks do not act on a destroyed view; the field is
    // null if verify was never pressed.
    verifyCodeRequest?.cancelRequest()
    super.onDestroy()
  }
}
