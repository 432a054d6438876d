/*
 * Downloads a file through Api.downloadFile and writes the whole body to destination on a 2xx
 * answer. Any other status uses the base default, which goes on to handleOnFailure, so both that
 * case and a network failure call onError. A write error deletes the file and also calls onError.
 */
package com.selvalia.timesquare.networking.requests

import com.selvalia.timesquare.networking.RequestManager
import java.io.File
import java.io.IOException
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response

/**
 * Downloads url into destination, creating its folder when needed.
 */
class DownloadFontRequest(
	requestManager: RequestManager,
	url: String,
	private val destination: File,
	private val onSuccess: () -> Unit,
	private val onError: () -> Unit
) : BaseRequest<ResponseBody>(requestManager) {

	init {
		createRequest(requestManager.api.downloadFile(url))
	}

	override fun handleSuccess(call: Call<ResponseBody>, response: Response<ResponseBody>) {
		try {
			destination.parentFile?.mkdirs()
			// The whole body is loaded into memory by bytes() before it is written.
			response.body()!!.use { destination.writeBytes(it.bytes()) }
		} catch (e: IOException) {
			e.printStackTrace()
			// Removes a partly written file, so no truncated file is left at destination.
			destination.delete()
			onError()
			return
		}
		onSuccess()
	}

	override fun handleOnFailure(call: Call<ResponseBody>, t: Throwable) {
		onError()
	}
}
