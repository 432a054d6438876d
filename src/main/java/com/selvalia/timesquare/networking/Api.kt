/*
 * Declares the backend calls as a Retrofit interface: RequestManager turns it into an
 * implementation whose methods each return an unsent Call, and a BaseRequest subclass sends that
 * Call with enqueue. Retrofit fills each {name} path segment from the matching @Path argument, so
 * a Long id is written in decimal. JSON bodies in both directions pass through
 * JSONObjectConverterFactory. The GET calls that take modifiedSince can be answered with 304,
 * which NotModifiedRequest treats as a success with no new data.
 */
package com.selvalia.timesquare.networking

import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * The backend's endpoints, relative to api_base_url. modifiedSince travels as If-Modified-Since;
 * a null leaves the header out.
 */
interface Api {

	/**
	 * DashboardRequest sends the date stored under the key "dashboard" here, so an unchanged
	 * dashboard costs only a 304.
	 */
	@GET("dashboard")
	fun getDashboard(@Header("If-Modified-Since") modifiedSince: String?): Call<JSONObject>

	/**
	 * The JSONObject body is written as application/json by JSONObjectConverterFactory.
	 */
	@POST("favorites")
	fun postFavorites(@Body body: JSONObject): Call<JSONObject>

	/**
	 * AddTrialRequest posts {"code": code} here and passes an error status such as 404 to its
	 * onError.
	 */
	@POST("trial")
	fun postTrialCode(@Body body: JSONObject): Call<JSONObject>

	/**
	 * Retrofit URL-encodes searchString into the query, so "a b" is sent as ?q=a%20b.
	 */
	@GET("search")
	fun getSearchItems(@Query("q") searchString: String): Call<JSONObject>

	@GET
	fun downloadFile(@Url url: String): Call<ResponseBody>

	// Festivals
	@GET("festivals/{festivalId}/dashboard")
	fun getFestivalDashboard(@Header("If-Modified-Since") modifiedSince: String?, @Path("festivalId") festivalId: String): Call<JSONObject>

	/**
	 * With festivalId 42 the request goes to festivals/42/design relative to the base URL.
	 */
	@GET("festivals/{festivalId}/design")
	fun getFestivalDesign(@Header("If-Modified-Since") modifiedSince: String?, @Path("festivalId") festivalId: Long): Call<JSONObject>

	/**
	 * Lists the festival's media. Single items are fetched by the String mediaId of the next call.
	 */
	@GET("festivals/{festivalId}/media")
	fun getFestivalMedia(@Header("If-Modified-Since") modifiedSince: String?, @Path("festivalId") festivalId: Long): Call<JSONObject>

	/**
	 * The media id is a String and is path-encoded as given, unlike the numeric info and artist
	 * ids.
	 */
	@GET("festivals/{festivalId}/media/{mediaId}")
	fun getFestivalMediaItem(@Header("If-Modified-Since") modifiedSince: String?, @Path("festivalId") festivalId: Long, @Path("mediaId") festivalMediaId: String): Call<JSONObject>

	/**
	 * The artist is addressed inside the festival, so both ids are needed: festivalId 3 and
	 * artistId 7 give festivals/3/artists/7.
	 */
	@GET("festivals/{festivalId}/artists/{artistId}")
	fun getFestivalArtistItem(@Header("If-Modified-Since") modifiedSince: String?, @Path("festivalId") festivalId: Long, @Path("artistId") artistId: Long): Call<JSONObject>

	@GET("festivals/{festivalId}/info")
	fun getFestivalInfo(@Header("If-Modified-Since") modifiedSince: String?, @Path("festivalId") festivalId: Long): Call<JSONObject>

	@GET("festivals/{festivalId}/info/{infoId}")
	fun getFestivalInfoItem(@Header("If-Modified-Since") modifiedSince: String?, @Path("festivalId") festivalId: Long, @Path("infoId") festivalInfoId: Long): Call<JSONObject>

	/**
	 * POST calls take no If-Modified-Since, so they always return a full answer.
	 */
	@POST("festivals/{festivalId}/push")
	fun postFestivalPush(@Path("festivalId") festivalId: Long, @Body body: JSONObject): Call<JSONObject>

	/**
	 * Sends the vote in the JSON body. The results come from the next call.
	 */
	@POST("festivals/{festivalId}/vote")
	fun postFestivalVote(@Path("festivalId") festivalId: Long, @Body body: JSONObject): Call<JSONObject>

	/**
	 * With no modifiedSince header, the results are fetched in full each time.
	 */
	@GET("festivals/{festivalId}/vote/results")
	fun getFestivalVoteResults(@Path("festivalId") festivalId: Long): Call<JSONObject>

	// Venues
	@GET("venues")
	fun getVenues(@Header("If-Modified-Since") modifiedSince: String?): Call<JSONObject>

	/**
	 * The venue calls mirror the festival calls, with Long ids throughout except the media id.
	 */
	@GET("venues/{venueId}/dashboard")
	fun getVenueDashboard(@Header("If-Modified-Since") modifiedSince: String?, @Path("venueId") venueId: Long): Call<JSONObject>

	@GET("venues/{venueId}/info")
	fun getVenueInfo(@Header("If-Modified-Since") modifiedSince: String?, @Path("venueId") venueId: Long): Call<JSONObject>

	@GET("venues/{venueId}/info/{infoId}")
	fun getVenueInfoItem(@Header("If-Modified-Since") modifiedSince: String?, @Path("venueId") venueId: Long, @Path("infoId") venueInfoId: Long): Call<JSONObject>

	@GET("venues/{venueId}/media")
	fun getVenueMedia(@Header("If-Modified-Since") modifiedSince: String?, @Path("venueId") venueId: Long): Call<JSONObject>

	@GET("venues/{venueId}/media/{mediaId}")
	fun getVenueMediaItem(@Header("If-Modified-Since") modifiedSince: String?, @Path("venueId") venueId: Long, @Path("mediaId") venueMediaId: String): Call<JSONObject>

	@GET("venues/{venueId}/events/{eventId}")
	fun getVenueEventItem(@Header("If-Modified-Since") modifiedSince: String?, @Path("venueId") venueId: Long, @Path("eventId") venueEventId: Long): Call<JSONObject>

	@POST("venues/{venueId}/push")
	fun postVenuePush(@Path("venueId") venueId: Long, @Body body: JSONObject): Call<JSONObject>

	// Artists
	@GET("artists")
	fun getArtists(@Header("If-Modified-Since") modifiedSince: String?): Call<JSONObject>

	/**
	 * The artist calls follow the same pattern, plus the shop calls below.
	 */
	@GET("artists/{artistId}/dashboard")
	fun getArtistDashboard(@Header("If-Modified-Since") modifiedSince: String?, @Path("artistId") artistId: Long): Call<JSONObject>

	@GET("artists/{artistId}/info")
	fun getArtistInfo(@Header("If-Modified-Since") modifiedSince: String?, @Path("artistId") artistId: Long): Call<JSONObject>

	@GET("artists/{artistId}/info/{infoId}")
	fun getArtistInfoItem(@Header("If-Modified-Since") modifiedSince: String?, @Path("artistId") artistId: Long, @Path("infoId") artistInfoId: Long): Call<JSONObject>

	@GET("artists/{artistId}/media")
	fun getArtistMedia(@Header("If-Modified-Since") modifiedSince: String?, @Path("artistId") artistId: Long): Call<JSONObject>

	@GET("artists/{artistId}/media/{mediaId}")
	fun getArtistMediaItem(@Header("If-Modified-Since") modifiedSince: String?, @Path("artistId") artistId: Long, @Path("mediaId") artistMediaId: String): Call<JSONObject>

	@GET("artists/{artistId}/shop/{shopItemId}")
	fun getArtistShopItem(@Header("If-Modified-Since") modifiedSince: String?, @Path("artistId") artistId: Long, @Path("shopItemId") artistShopId: Long): Call<JSONObject>

	/**
	 * Sends the order body to the artist's shop. No date header is attached.
	 */
	@POST("artists/{artistId}/shop/order")
	fun postArtistShopOrder(@Path("artistId") artistId: Long, @Body body: JSONObject): Call<JSONObject>

	@POST("artists/{artistId}/push")
	fun postArtistPush(@Path("artistId") artistId: Long, @Body body: JSONObject): Call<JSONObject>
}
