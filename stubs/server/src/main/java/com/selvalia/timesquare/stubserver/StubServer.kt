// Stand-in for the app's backend server: a plain JVM HTTP server (the JDK's com.sun.net.httpserver) that answers every
// call of the app's Retrofit interface (networking/Api.kt) from the data file data.json next to this class. Answers are
// computed from that data and the request; posted push settings, shop orders and votes are kept in memory.
// Uses only the org.json API that json-java and Android's org.json share (under Robolectric the latter is used).
package com.selvalia.timesquare.stubserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.net.BindException
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.ByteBuffer
import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream

class StubServer private constructor(val port: Int, private val http: HttpServer?) {

	private class Answer(val status: Int, val body: ByteArray?, val type: String = "application/json; charset=utf-8")

	private val baseUrl = "http://127.0.0.1:$port/"
	private val loadedAt = System.currentTimeMillis() / 1000
	/** Resource key → second of its last change; resources not in it date from loadedAt. */
	private val modified = mutableMapOf<String, Long>()
	private val data = JSONObject(StubServer::class.java.getResourceAsStream("data.json")!!.readBytes().toString(Charsets.UTF_8))
	private val pushSettings = mutableMapOf<String, Boolean>()
	private val orders = mutableListOf<JSONObject>()
	private val votes = mutableMapOf<Long, MutableList<JSONObject>>()

	/** The zone of the data's relative times and dates outside festivals (a festival has its own timeZone). */
	private val zone = data.optString("_timeZone").takeIf { it.isNotEmpty() }?.let { ZoneId.of(it) } ?: ZoneId.systemDefault()

	init {
		prepare(data, zone)
		list("festivals").forEach { festival ->
			list("_votes", festival).forEach { votes.getOrPut(festival.getLong("id")) { mutableListOf() }.add(it) }
			fillFestival(festival)
		}
		list("venues").forEach { venue -> list("events", venue).forEach { fillDate(it) } }
		// An artist's event row shows its date in a narrow column: the day name over the day of the month
		list("artists").forEach { artist -> list("events", artist).forEach { fillDate(it, "EEE\nd") } }
	}

	/** The push setting last posted for a festival, venue or artist ("festivals", "venues", "artists"), for tests. */
	fun pushSetting(kind: String, id: Long): Boolean? = synchronized(this) { pushSettings["$kind/$id"] }

	/** The shop orders posted so far (the posted body plus orderId and artistId), for tests. */
	fun shopOrders(): List<JSONObject> = synchronized(this) { orders.toList() }

	/** Stops the server (nothing when another instance serves the port). */
	fun stop() {
		synchronized(StubServer) { if (started[port] === this) started.remove(port) }
		http?.stop(0)
	}

	// Data preparation: relative timestamps ("<days from today> HH:mm", in the zone of the nearest timeZone, else the data's
	// _timeZone) become
	// epoch seconds, relative URLs (keys url / *Url) become URLs of this server.
	private fun prepare(json: JSONObject, outerZone: ZoneId) {
		val zone = json.optString("timeZone").takeIf { it.isNotEmpty() }?.let { ZoneId.of(it) } ?: outerZone
		json.keys().asSequence().toList().forEach { key ->
			val value = json.get(key)
			when {
				value is JSONObject -> prepare(value, zone)
				value is JSONArray -> for (i in 0 until value.length()) (value.opt(i) as? JSONObject)?.let { prepare(it, zone) }
				value is String && key.endsWith("Timestamp") -> json.put(key, relativeTime(value, zone))
				value is String && (key == "url" || key.endsWith("Url")) && value.isNotEmpty() && !value.contains("://") -> json.put(key, baseUrl + value)
			}
		}
	}

	private fun relativeTime(value: String, zone: ZoneId): Long {
		val (days, time) = value.split(" ")
		return ZonedDateTime.of(LocalDate.now(zone).plusDays(days.toLong()), LocalTime.parse(time), zone).toEpochSecond()
	}

	private fun format(seconds: Long, zone: ZoneId, pattern: String) =
		DateTimeFormatter.ofPattern(pattern, Locale.ENGLISH).format(Instant.ofEpochSecond(seconds).atZone(zone))

	/** Fills what the data leaves out and follows from the rest: day titles, gig titles and dates, the festival's dates. */
	private fun fillFestival(festival: JSONObject) {
		val zone = ZoneId.of(festival.getString("timeZone"))
		val days = list("days", festival)
		days.forEach { day ->
			val start = day.getLong("startTimestamp")
			if (!day.has("title")) day.put("title", format(start, zone, "EEEE")).put("titleShort", format(start, zone, "EEE"))
				.put("subtitle", format(start, zone, "d MMMM")).put("subtitleShort", format(start, zone, "d MMM"))
		}
		if (!festival.has("displayDate") && days.isNotEmpty()) festival.put("displayDate",
			format(days.minOf { it.getLong("startTimestamp") }, zone, "d MMM") + " - " + format(days.maxOf { it.getLong("startTimestamp") }, zone, "d MMM yyyy"))
		list("gigs", festival).forEach { gig ->
			if (!gig.has("title")) gig.put("title", byId(list("artists", festival), gig.get("artistId"))?.optString("title"))
			if (!gig.has("stageTitle")) gig.put("stageTitle", byId(list("stages", festival), gig.get("stageId"))?.optString("title"))
			if (!gig.has("displayDate")) gig.put("displayDate",
				format(gig.getLong("startTimestamp"), zone, "EEE d MMM, HH:mm") + " - " + format(gig.getLong("endTimestamp"), zone, "HH:mm"))
		}
	}

	private fun fillDate(event: JSONObject, pattern: String = "EEE d MMM yyyy, HH:mm") {
		if (!event.has("displayDate")) event.put("displayDate", format(event.getLong("startTimestamp"), zone, pattern))
	}

	private fun list(key: String, json: JSONObject = data): List<JSONObject> {
		val array = json.optJSONArray(key) ?: return listOf()
		return (0 until array.length()).mapNotNull { array.optJSONObject(it) }
	}

	private fun byId(items: List<JSONObject>, id: Any?) = items.firstOrNull { it.opt("id").toString() == id.toString() }

	/** A copy without the server's own keys (those starting with "_"). */
	private fun clean(value: Any?): Any? = when (value) {
		is JSONObject -> JSONObject().also { copy ->
			value.keys().forEach { key -> if (!key.startsWith("_")) copy.put(key, clean(value.get(key))) }
		}
		is JSONArray -> JSONArray().also { copy -> for (i in 0 until value.length()) copy.put(clean(value.get(i))) }
		else -> value
	}

	private fun cleanList(items: List<JSONObject>) = JSONArray().also { array -> items.forEach { array.put(clean(it)) } }

	private fun subtitle(kind: String, item: JSONObject) = when (kind) {
		"festivals" -> item.optString("displayDate")
		"venues" -> item.optString("locationTitle")
		else -> item.optString("city")
	}

	/** The short form of a festival, venue or artist: dashboard rows, lists and favourites. */
	private fun summary(kind: String, item: JSONObject, sortOrder: Int?): JSONObject {
		val json = JSONObject().put("id", item.get("id")).put("title", item.optString("title"))
			.put("subtitle", subtitle(kind, item)).put("imageUrl", item.optString("imageUrl"))
		if (sortOrder != null) json.put("sortOrder", sortOrder)
		if (kind == "festivals" && sortOrder != null) json.put("endTimestamp", list("days", item).maxOfOrNull { it.getLong("endTimestamp") } ?: 0)
		return json
	}

	private fun summaries(kind: String) = JSONArray().also { array -> list(kind).forEachIndexed { i, item -> array.put(summary(kind, item, i)) } }

	private fun searchItem(type: String, item: JSONObject, subtitle: String, linkedId: Any?): JSONObject {
		val json = JSONObject().put("objectId", item.get("id")).put("objectType", type).put("title", item.optString("title"))
			.put("subtitle", subtitle).put("imageUrl", item.optString("imageUrl"))
		if (linkedId != null) json.put("searchItemDetail", JSONObject().put("linkedObjectId", linkedId))
		return json
	}

	private fun search(query: String): JSONArray {
		val result = JSONArray()
		if (query.isBlank()) return result
		fun matches(item: JSONObject) = item.optString("title").contains(query.trim(), ignoreCase = true)
		list("festivals").forEach { festival ->
			if (matches(festival)) result.put(searchItem("festival", festival, subtitle("festivals", festival), null))
			list("artists", festival).filter(::matches).forEach { result.put(searchItem("festivalArtist", it, festival.optString("title"), festival.get("id"))) }
		}
		list("venues").forEach { venue ->
			if (matches(venue)) result.put(searchItem("venue", venue, subtitle("venues", venue), null))
			list("events", venue).filter(::matches).forEach { result.put(searchItem("venueEvent", it, venue.optString("title"), venue.get("id"))) }
		}
		list("artists").forEach { artist ->
			if (matches(artist)) result.put(searchItem("artist", artist, subtitle("artists", artist), null))
			list("events", artist).filter(::matches).forEach { result.put(searchItem("artistEvent", it, artist.optString("title"), artist.get("id"))) }
		}
		return result
	}

	private fun voteResults(festival: JSONObject): JSONArray {
		val counts = list("artists", festival).filter { it.optBoolean("canBeVotedOn") }.associate { it.getLong("id") to 0 }.toMutableMap()
		votes[festival.getLong("id")].orEmpty().forEach { vote ->
			val ids = vote.getJSONArray("artistIds")
			for (i in 0 until ids.length()) counts.computeIfPresent(ids.getLong(i)) { _, n -> n + 1 }
		}
		return JSONArray().also { array -> counts.entries.sortedByDescending { it.value }.forEach { array.put(JSONObject().put("artistId", it.key).put("votes", it.value)) } }
	}

	/** Stores a vote: three different artists that can be voted on; with vote codes on, a code used once only. */
	private fun vote(festival: JSONObject, body: JSONObject): Answer {
		val festivalId = festival.getLong("id")
		if (!festival.optBoolean("enableVote")) return error(403, "Voting is closed")
		val ids = body.optJSONArray("artistIds") ?: return error(400, "No artistIds")
		val chosen = (0 until ids.length()).map { ids.optLong(it, -1) }
		val allowed = list("artists", festival).filter { it.optBoolean("canBeVotedOn") }.map { it.getLong("id") }
		if (chosen.size != 3 || chosen.toSet().size != 3 || !allowed.containsAll(chosen)) return error(400, "Choose three different artists")
		val code = body.optString("code").trim().uppercase()
		if (festival.optBoolean("enableVoteCode")) {
			if (code.isEmpty()) return error(400, "A code is needed")
			if (votes[festivalId].orEmpty().any { it.optString("code") == code }) return error(409, "This code has been used")
		}
		val vote = JSONObject().put("artistIds", JSONArray().also { a -> chosen.forEach { a.put(it) } })
		if (code.isNotEmpty()) vote.put("code", code)
		votes.getOrPut(festivalId) { mutableListOf() }.add(vote)
		modified["festivals/$festivalId/vote"] = System.currentTimeMillis() / 1000
		return ok(vote)
	}

	private fun push(key: String, body: JSONObject): Answer {
		pushSettings[key] = body.opt("push") as? Boolean ?: return error(400, "No push value")
		return ok(JSONObject().put("push", pushSettings[key]))
	}

	private fun order(artist: JSONObject, body: JSONObject): Answer {
		byId(list("shops", artist), body.opt("itemId")) ?: return error(404, "Unknown item")
		val order = JSONObject(body.toString()).put("orderId", orders.size + 1).put("artistId", artist.get("id"))
		orders.add(order)
		return ok(order)
	}

	private fun favorites(body: JSONObject) = JSONObject().also { answer ->
		listOf("festivals", "venues", "artists").forEach { kind ->
			val ids = body.optJSONArray(kind) ?: JSONArray()
			answer.put(kind, JSONArray().also { array ->
				for (i in 0 until ids.length()) byId(list(kind), ids.opt(i))?.let { array.put(summary(kind, it, null)) }
			})
		}
	}

	private fun ok(value: Any?) = Answer(200, JSONObject().put("data", value).toString().toByteArray())

	private fun error(status: Int, message: String) = Answer(status, JSONObject().put("error", message).toString().toByteArray())

	private fun notFound() = error(404, "Not found")

	/** Which parts of a festival, venue or artist are served as lists and as items, under which data key. */
	private val parts = mapOf(
		"festivals" to mapOf("media" to "_media", "info" to "_info", "artists" to "artists"),
		"venues" to mapOf("media" to "_media", "info" to "_info", "events" to "events"),
		"artists" to mapOf("media" to "_media", "info" to "_info", "shop" to "shops")
	)
	private val listParts = setOf("media", "info")

	private fun route(method: String, path: List<String>, query: Map<String, String>, body: JSONObject?): Answer {
		val get = method == "GET"
		val post = method == "POST" && body != null
		when {
			get && path == listOf("dashboard") -> return ok(JSONObject().put("showVenues", data.optBoolean("showVenues"))
				.put("festivals", summaries("festivals")).put("venues", summaries("venues")).put("artists", summaries("artists"))
				.put("appInfo", cleanList(list("appInfo"))))
			post && path == listOf("favorites") -> return ok(favorites(body!!))
			// No trial code is accepted: the app shows "invalid code" for this status.
			post && path == listOf("trial") -> return error(404, "Unknown trial code")
			get && path == listOf("search") -> return ok(search(query["q"].orEmpty()))
			get && path.size == 2 && path[0] == "images" && path[1].endsWith(".png") -> return Answer(200, png(path[1]), "image/png")
			get && path.size == 2 && path[0] == "audio" && path[1].endsWith(".wav") ->
				return Answer(200, wav(query["seconds"]?.toIntOrNull() ?: 30), "audio/wav")
			get && path.size == 2 && path[0] == "fonts" ->
				return StubServer::class.java.getResourceAsStream("fonts/${path[1]}")?.use { Answer(200, it.readBytes(), "font/ttf") } ?: notFound()
			get && path.size == 1 && path[0] in setOf("venues", "artists") -> return ok(summaries(path[0]))
		}
		if (path.size < 3 || path[0] !in parts) return notFound()
		val kind = path[0]
		val item = list(kind).firstOrNull { it.opt("id").toString() == path[1] || it.optString("_identifier") == path[1] } ?: return notFound()
		val part = parts.getValue(kind)[path[2]]
		return when {
			get && path.size == 3 && path[2] == "dashboard" -> ok(clean(item))
			get && kind == "festivals" && path.size == 3 && path[2] == "design" -> item.optJSONObject("_design")?.let { ok(clean(it)) } ?: notFound()
			get && path.size == 3 && part != null && path[2] in listParts -> ok(cleanList(list(part, item)))
			get && path.size == 4 && part != null -> byId(list(part, item), path[3])?.let { ok(clean(it)) } ?: notFound()
			post && path.size == 3 && path[2] == "push" -> push("$kind/${item.get("id")}", body!!)
			post && kind == "festivals" && path.size == 3 && path[2] == "vote" -> vote(item, body!!)
			get && kind == "festivals" && path.size == 4 && path[2] == "vote" && path[3] == "results" -> ok(voteResults(item))
			post && kind == "artists" && path.size == 4 && path[2] == "shop" && path[3] == "order" -> order(item, body!!)
			else -> notFound()
		}
	}

	/** The second the answer at this path last changed: the vote results change with each vote, the rest with the data. */
	private fun modifiedAt(path: List<String>) = modified[path.take(3).joinToString("/")] ?: loadedAt

	private fun handle(exchange: HttpExchange) {
		val answer = try {
			val path = exchange.requestURI.path.split("/").filter { it.isNotEmpty() }
			val query = exchange.requestURI.rawQuery.orEmpty().split("&").filter { it.contains("=") }
				.associate { URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
			val bodyText = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
			val body = if (exchange.requestMethod == "POST") try { JSONObject(bodyText) } catch (e: Exception) { null } else null
			synchronized(this) {
				val answer = if (exchange.requestMethod == "POST" && body == null) error(400, "The body must be a JSON object")
					else route(exchange.requestMethod, path, query, body)
				val lastModified = modifiedAt(path)
				exchange.responseHeaders.add("Last-Modified", HTTP_DATE.format(Instant.ofEpochSecond(lastModified).atZone(ZoneOffset.UTC)))
				val since = exchange.requestHeaders.getFirst("If-Modified-Since")?.let {
					try { ZonedDateTime.parse(it, DateTimeFormatter.RFC_1123_DATE_TIME).toEpochSecond() } catch (e: Exception) { null }
				}
				if (answer.status == 200 && exchange.requestMethod == "GET" && since != null && since >= lastModified) Answer(304, null) else answer
			}
		} catch (e: Exception) {
			e.printStackTrace()
			error(500, e.toString())
		}
		if (verbose) println("${exchange.requestMethod} ${exchange.requestURI} -> ${answer.status}")
		if (answer.body == null) {
			exchange.sendResponseHeaders(answer.status, -1)
		} else {
			exchange.responseHeaders.add("Content-Type", answer.type)
			exchange.sendResponseHeaders(answer.status, answer.body.size.toLong())
			exchange.responseBody.write(answer.body)
		}
		exchange.close()
	}

	/** A solid PNG; its colour follows from the name, so different names give different colours. */
	private fun png(name: String): ByteArray {
		val hue = (name.hashCode() and 0x7fffffff) % 360 / 60.0
		val x = 1 - Math.abs(hue % 2 - 1)
		val (r, g, b) = listOf(listOf(1.0, x, 0.0), listOf(x, 1.0, 0.0), listOf(0.0, 1.0, x), listOf(0.0, x, 1.0), listOf(x, 0.0, 1.0), listOf(1.0, 0.0, x))[hue.toInt()]
			.map { (40 + it * 180).toInt().toByte() }
		val size = 256
		val row = ByteArray(1 + size * 3).also { for (i in 0 until size) { it[1 + 3 * i] = r; it[2 + 3 * i] = g; it[3 + 3 * i] = b } }
		val pixels = ByteArrayOutputStream().also { out -> DeflaterOutputStream(out).use { z -> repeat(size) { z.write(row) } } }.toByteArray()
		val out = ByteArrayOutputStream()
		val data = DataOutputStream(out)
		fun chunk(type: String, content: ByteArray) {
			val crc = CRC32().also { it.update(type.toByteArray()); it.update(content) }
			data.writeInt(content.size); data.write(type.toByteArray()); data.write(content); data.writeInt(crc.value.toInt())
		}
		data.write(byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10))
		chunk("IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put(8).put(2).put(0).put(0).put(0).array())
		chunk("IDAT", pixels)
		chunk("IEND", ByteArray(0))
		return out.toByteArray()
	}

	/** A WAV of silence (8 kHz, 8 bit, mono) of the given length, for the audio player's tracks. */
	private fun wav(seconds: Int): ByteArray {
		val samples = 8000 * seconds.coerceIn(1, 600)
		val header = ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN).put("RIFF".toByteArray()).putInt(36 + samples)
			.put("WAVEfmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(8000).putInt(8000).putShort(1).putShort(8)
			.put("data".toByteArray()).putInt(samples).array()
		return header + ByteArray(samples) { -128 }
	}

	companion object {
		const val DEFAULT_PORT = 8765
		/** Prints each request (set by main). */
		@JvmStatic var verbose = false
		private val HTTP_DATE = DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US)
		private val started = mutableMapOf<Int, StubServer>()

		/**
		 * Starts the server on 127.0.0.1:port, or returns the one this class already started there. When the port is
		 * taken (e.g. by an instance that another class loader of this JVM started), it returns a server that serves
		 * nothing itself.
		 */
		@JvmStatic
		@JvmOverloads
		fun start(port: Int = System.getProperty("stubserver.port")?.toIntOrNull() ?: DEFAULT_PORT): StubServer = synchronized(this) {
			started[port]?.let { return it }
			val http = try {
				HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
			} catch (e: BindException) {
				System.err.println("Stub server: port $port is in use; assuming another instance serves it")
				null
			}
			val server = StubServer(port, http)
			http?.createContext("/") { server.handle(it) }
			http?.start()
			started[port] = server
			server
		}
	}
}

fun main(args: Array<String>) {
	StubServer.verbose = true
	val server = StubServer.start(args.firstOrNull()?.toInt() ?: System.getProperty("stubserver.port")?.toIntOrNull() ?: StubServer.DEFAULT_PORT)
	println("Stub server listening on http://127.0.0.1:${server.port}/")
}
