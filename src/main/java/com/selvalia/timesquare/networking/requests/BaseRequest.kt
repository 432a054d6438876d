package com.selvalia.timesquare.networking.requests

import com.selvalia.timesquare.networking.RequestManager
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

/**
 * One call to the backend. A subclass builds its call with createRequest; enqueue sends it. A 2xx
 * answer goes to handleSuccess; another answer goes to handleUnsuccessful and, when that returns
 * false, to handleOnFailure. After cancelRequest no handler runs. The state is DONE once a handler
 * has been reached or the request was cancelled.
 */
abstract class BaseRequest<T>(val requestManager: RequestManager) {

	enum class State { CREATED, RUNNING, DONE }

	var state = State.CREATED
		private set

	private var call: Call<T>? = null

	protected fun createRequest(call: Call<T>) {
		this.call = call
	}

	fun enqueue() {
		val call = call ?: return
		state = State.RUNNING
		call.enqueue(object : Callback<T> {
			override fun onResponse(call: Call<T>, response: Response<T>) {
				if (state == State.DONE) return
				state = State.DONE
				if (response.isSuccessful) {
					handleSuccess(call, response)
				} else if (!handleUnsuccessful(call, response)) {
					handleOnFailure(call, HttpException(response))
				}
			}

			override fun onFailure(call: Call<T>, t: Throwable) {
				if (state == State.DONE) return
				state = State.DONE
				handleOnFailure(call, t)
			}
		})
	}

	fun cancelRequest() {
		call?.cancel()
		state = State.DONE
	}

	open fun handleSuccess(call: Call<T>, response: Response<T>) {}

	/**
	 * Returns true when the answer was dealt with here.
	 */
	open fun handleUnsuccessful(call: Call<T>, response: Response<T>): Boolean = false

	open fun handleOnFailure(call: Call<T>, t: Throwable) {}
}
