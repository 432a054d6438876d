/*
 * Holds the single shared RequestManager in the companion object. init stores it with the
 * application context, and the Retrofit Api is built once per instance. Every request reaches the
 * backend through api, and its callbacks come back on the main thread. The two dialog helpers show
 * a blocking request-error alert whose buttons call back into the caller.
 */
package com.selvalia.timesquare.networking

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import com.selvalia.timesquare.R
import okhttp3.OkHttpClient
import retrofit2.Retrofit

/**
 * The one place that talks to the backend. Call init(context) once before the first request; the
 * base URL is the string resource api_base_url.
 */
class RequestManager private constructor(val context: Context) {

	/**
	 * Built eagerly when the instance is constructed. Retrofit rejects a base URL whose path does
	 * not end in '/'.
	 */
	val api: Api = Retrofit.Builder()
		.baseUrl(context.getString(R.string.api_base_url))
		.client(OkHttpClient())
		.addConverterFactory(JSONObjectConverterFactory())
		// Callbacks run on the main thread, as on Android.
		.callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
		.build()
		.create(Api::class.java)

	fun showGenericRequestCancelOrRetryError(context: Context, onCancel: () -> Unit, onRetry: () -> Unit): Dialog? {
		// A finishing Activity cannot host a dialog, so nothing is shown and null is returned. A
		// non-Activity context skips this check.
		if ((context as? Activity)?.isFinishing == true) return null
		return AlertDialog.Builder(context)
			.setCancelable(false)
			.setTitle(R.string.request_error_title)
			.setMessage(R.string.request_error)
			.setNegativeButton(R.string.cancel) { _, _ -> onCancel() }
			.setPositiveButton(R.string.retry) { _, _ -> onRetry() }
			.show()
	}

	fun showRequestRetryError(context: Context, onRetry: () -> Unit): Dialog? {
		if ((context as? Activity)?.isFinishing == true) return null
		return AlertDialog.Builder(context)
			.setCancelable(false)
			.setTitle(R.string.request_error_title)
			.setMessage(R.string.request_error)
			.setPositiveButton(R.string.retry) { _, _ -> onRetry() }
			.show()
	}

	companion object {
		private var shared: RequestManager? = null

		fun init(context: Context) {
			val appContext = context.applicationContext ?: context
			// The check compares identity: calling init again with the same application context
			// keeps the instance and its Api, while a different context builds a new one.
			if (shared?.context !== appContext) {
				shared = RequestManager(appContext)
			}
		}

		/**
		 * Throws until init has run, so init must come before any request is built.
		 */
		val instance: RequestManager
			get() = shared ?: throw IllegalStateException("RequestManager.init(context) was not called")

		/**
		 * The property instance already compiles to a Java getter named getInstance, so this
		 * function needs another JVM name to avoid a signature clash.
		 */
		@JvmName("obtainInstance")
		fun getInstance(): RequestManager = instance
	}
}
