/*
 * Sends the app's list and item requests to the stub server and checks the not-modified rules: the
 * stored Modified date goes out with the next request, a not-modified answer leaves stored rows
 * alone, a cancel ends a request without callbacks, an error answer reaches only onFailure, and an
 * item request with the fallback borrows its list's date. Every callback appends a string to
 * answers, which send polls to know a request has finished.
 */
package com.selvalia.timesquare.networking.requests

import com.selvalia.timesquare.AppTest
import com.selvalia.timesquare.extensions.defaultRealm
import com.selvalia.timesquare.extensions.getModified
import com.selvalia.timesquare.extensions.transaction
import com.selvalia.timesquare.models.realm.Modified
import com.selvalia.timesquare.models.realm.venue.DashboardVenue
import com.selvalia.timesquare.models.realm.venue.Venue
import com.selvalia.timesquare.networking.RequestManager
import com.selvalia.timesquare.screens.dashboard.ArtistListRequest
import com.selvalia.timesquare.screens.dashboard.VenueListRequest
import com.selvalia.timesquare.screens.venue.info.VenueInfoItemRequest
import com.selvalia.timesquare.screens.venue.info.VenueInfoRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment

/**
 * The rules of BaseRequest and NotModifiedRequest(WithFallback), through the app's requests against the stub server.
 */
class NotModifiedRequestTest : AppTest() {

	/**
	 * JUnit makes a new instance per test, so answers starts empty each time.
	 */
	private val realm = defaultRealm()
	private val answers = ArrayList<String>()
	private val rm get() = RequestManager.instance
	/**
	 * An unmanaged venue with only its id set, given to the venue requests to build their paths
	 * and keys.
	 */
	private val venue = Venue().apply { id = 21 }

	@Before
	fun initRequests() = RequestManager.init(RuntimeEnvironment.getApplication())

	/**
	 * Enqueues, then pumps the main looper until one more answer arrives, failing after 15 s.
	 */
	private fun send(request: BaseRequest<*>) {
		val before = answers.size
		request.enqueue()
		val end = System.currentTimeMillis() + 15000
		// The callbacks run on the main looper, so without idle no answer would ever be counted.
		while (answers.size == before) {
			if (System.currentTimeMillis() > end) fail("no answer to ${request.javaClass.simpleName}")
			idle()
			Thread.sleep(25)
		}
	}

	private fun venueListRequest() = VenueListRequest(rm).apply {
		callback = object : VenueListRequest.Callback {
			override fun onSuccess(isModified: Boolean) { answers += "modified $isModified" }
			override fun onFailure() { answers += "failure" }
		}
	}

	private fun infoItemRequest(infoId: Long, useBackup: Boolean) = VenueInfoItemRequest(rm, venue, infoId, useBackup).apply {
		callback = object : VenueInfoItemRequest.Callback {
			override fun onSuccess(isModified: Boolean) { answers += "modified $isModified" }
			override fun onFailure() { answers += "failure" }
		}
	}

	@Test
	fun secondRequestWithTheStoredDateIsNotModifiedAndChangesNothing() {
		// A stale row 99 is inserted first; the full answer replaces the list and leaves only 21
		// and 22.
		realm.transaction { realm.insert(DashboardVenue().apply { id = 99 }) }
		send(venueListRequest())
		val lastModified = realm.getModified("venues")
		assertNotNull(lastModified)
		assertEquals(listOf(21L, 22L), realm.where(DashboardVenue::class.java).findAll().map { it.id }.sorted())

		// The stale row is put back to show the second answer changes nothing.
		realm.transaction { realm.insert(DashboardVenue().apply { id = 99 }) }
		val second = venueListRequest()
		// A new request reads the stored date when built and sends it along.
		assertEquals(lastModified, second.modifiedSince)
		send(second)
		assertEquals(listOf("modified true", "modified false"), answers)
		// Not modified: onSuccess got false and row 99 survived, so 21, 22 and 99 remain.
		assertEquals(3L, realm.where(DashboardVenue::class.java).count())
	}

	@Test
	fun cancelledRequestIsDoneAndRunsNoCallback() {
		val request = ArtistListRequest(rm)
		request.callback = object : ArtistListRequest.Callback {
			override fun onSuccess(isModified: Boolean) { answers += "success" }
			override fun onFailure() { answers += "failure" }
		}
		// Cancelled straight after enqueue, the request is DONE at once.
		request.enqueue()
		request.cancelRequest()
		assertEquals(BaseRequest.State.DONE, request.state)
		// About a second of looper runs passes with no callback and no date stored for the list.
		repeat(40) { idle(); Thread.sleep(25) }
		assertEquals(listOf<String>(), answers)
		assertNull(realm.getModified("artists"))
	}

	@Test
	fun errorAnswerGoesToFailureNotToSuccess() {
		// Info 9999 gets an error answer: only onFailure runs and no date is stored under its
		// detail key.
		send(infoItemRequest(9999, false))
		assertEquals(listOf("failure"), answers)
		assertNull(realm.getModified(Modified.VENUE_INFO_DETAIL(21, 9999)))
	}

	@Test
	fun itemWithoutOwnDateUsesTheListDate() {
		// Dates are stored for item 2121 of venue 21 and item 2221 of venue 22.
		realm.transaction {
			realm.insertOrUpdate(Modified().apply { key = Modified.VENUE_INFO_DETAIL(21, 2121); modified = "Thu, 01 Jan 1970 00:00:00 GMT" })
			realm.insertOrUpdate(Modified().apply { key = Modified.VENUE_INFO_DETAIL(22, 2221); modified = "other venue" })
		}
		val list = VenueInfoRequest(rm, venue)
		list.callback = object : VenueInfoRequest.Callback {
			override fun onSuccess(isModified: Boolean) { answers += "list" }
			override fun onFailure() { answers += "failure" }
		}
		// Refreshing venue 21's list stores its date and drops the stored dates of its own items.
		send(list)
		val listDate = realm.getModified(Modified.VENUE_INFO(21))
		assertNotNull(listDate)
		// The list refresh drops the dates of its own items only.
		assertNull(realm.getModified(Modified.VENUE_INFO_DETAIL(21, 2121)))
		// The item of venue 22 keeps its date.
		assertEquals("other venue", realm.getModified(Modified.VENUE_INFO_DETAIL(22, 2221)))

		// Without the fallback the item has no date to send, because its own was dropped.
		assertNull(infoItemRequest(2121, false).modifiedSince)
		// With the fallback it sends the list's date, and the server answers not modified.
		val item = infoItemRequest(2121, true)
		assertEquals(listDate, item.modifiedSince)
		send(item)
		assertEquals(listOf("list", "modified false"), answers)
	}
}
