/*
 * Exercises HopeClient in two ways. One is the application's own client, backed by the stub API
 * server. The other is fresh clients aimed at a local HttpServer whose replies each test sets per
 * path. That server answers from bodies, and gives 404 with an empty JSON object for a path that
 * has no body. It also keeps the last query string sent to each path in queries, so tests check
 * both the parsing and the request URLs.
 */
package ua.lanlador.tv.data

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.runBlocking
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.LocalDate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import ua.lanlador.tv.AppTest
import ua.lanlador.tv.core.HopeApplication
import ua.lanlador.tv.core.repo.entities.Category
import ua.lanlador.tv.core.repo.entities.RecentEpisodesSection
import ua.lanlador.tv.core.repo.net.HopeClient

class HopeClientTest : AppTest() {

    private val kiev = DateTimeZone.forID("Europe/Kiev")
    /**
     * Keyed by request path. The maps are concurrent because the handler runs on the server's
     * thread while the test writes and reads them.
     */
    private val bodies = ConcurrentHashMap<String, String>()
    private val queries = ConcurrentHashMap<String, String>()
    private lateinit var http: HttpServer

    @Before
    fun serve() {
        // Port 0 takes a free port; client reads it back from http.address.
        http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        http.createContext("/") { x ->
            x.requestURI.query?.let { queries[x.requestURI.path] = it }
            val body = bodies[x.requestURI.path]
            val bytes = (body ?: "{}").toByteArray()
            // The length is the byte count, which differs from the string length for non-ASCII
            // text.
            x.sendResponseHeaders(if (body == null) 404 else 200, bytes.size.toLong())
            x.responseBody.use { it.write(bytes) }
        }
        http.start()
    }

    @After
    fun stop() = http.stop(0)

    /**
     * The prefix picks the set of bodies, e.g. client("a/") requests /a/shows; the schedule url
     * and the zone are the same for every prefix.
     */
    private fun client(prefix: String) = "http://127.0.0.1:${http.address.port}/"
        .let { HopeClient(it + prefix, it + "schedule", kiev) }

    /**
     * more is appended right after the description object, so it must start with a comma or be
     * empty.
     */
    private fun show(uid: String, more: String) =
        """{"uid":"$uid","title":"T","description":{"short":"s","medium":"m"}$more}"""

    /**
     * With source false the source object is left out; more always follows a comma.
     */
    private fun episode(uid: String, more: String, source: Boolean = true) =
        """{"uid":"$uid","title":"T","description":"d","author":"a","publish":"2026-12-01T10:00:00Z","hd":true""" +
            (if (source) ""","source":{"youtube":{"id":"y"}}""" else "") + ",$more}"

    @Test
    fun readsEveryRequestOfTheStubServer() = runBlocking {
        val client = HopeApplication.instance.hopeClient
        val service = client.hopeService
        assertEquals(mapOf("faith" to listOf("bible", "morning"), "family" to listOf("kitchen", "kids")),
            service.requestShows().shows.mapValues { e -> e.value.map { it.uid } })
        assertEquals(mapOf("faith" to 1, "family" to 2), service.requestCategories().categories.mapValues { it.value.order })
        // Page 1 of bible is bible-25 down to bible-06, twenty items, newest first.
        assertEquals((25 downTo 6).map { "bible-%02d".format(it) },
            client.requestEpisodes("bible", 1).getEpisodes().map { it.uid })
        val episode = client.requestEpisode("kitchen-2")
        assertEquals(listOf("Вареники", "stubYtId003", "family"), listOf(episode.title, episode.youtubeCode, episode.category?.uid))
        assertEquals(true, episode.downloadUrl?.endsWith("/video/kitchen-2.mp4"))
        // Sorted because the order of sections is not asserted; each entry is a section name and
        // its item count.
        assertEquals(listOf("Faith:16", "Faith:2", "Family:2"),
            service.requestRecentEpisodes().recentEpisodes.map { "${it.sectionName}:${it.itemsList.size}" }.sorted())
        val records = client.requestTimetable(LocalDate(2026, 12, 12)).body()!!.timetableRecords
        assertEquals(listOf("00:30", "06:00", "09:30", "12:00", "15:00", "18:30", "21:00"),
            records.map { it.time.toString("HH:mm") })
        // Every record falls on the requested day and carries the client's zone.
        assertEquals(setOf(LocalDate(2026, 12, 12) to client.zone), records.map { it.time.toLocalDate() to it.time.zone }.toSet())
    }

    @Test
    fun groupsShowsByCategory() = runBlocking {
        val cat = """{"uid":"faith","sort":1,"title":{"ru":"Vera"}}"""
        // Three ways a show names its category: an embedded object, only a categoryId, or neither.
        // A bare categoryId yields order 0 and no titles, and a show with neither goes under
        // default.
        bodies["/a/shows"] = """{"shows":[${show("s1", ""","category":$cat""")},""" +
            """${show("s2", ""","categoryId":"family"""")},${show("s3", "")}]}"""
        // A bare array is accepted too, and all of its shows go under default.
        bodies["/b/shows"] = "[${show("s4", "")}]"
        val a = client("a/").hopeService.requestShows().shows
        assertEquals(Category("faith", 1, mapOf("ru" to "Vera")), a["faith"]!!.single().category)
        assertEquals(Category("family", 0, emptyMap()), a["family"]!!.single().category)
        assertNull(a["default"]!!.single().category)
        assertEquals(listOf("s4"), client("b/").hopeService.requestShows().shows["default"]!!.map { it.uid })
    }

    @Test
    fun readsEpisodePagesSkippingEpisodesWithoutSource() = runBlocking {
        val show = """"show":{"uid":"s","category":{"uid":"faith","sort":1,"title":{"ru":"Vera"}}}"""
        bodies["/a/shows/s/episodes"] =
            """{"episodes":[${episode("e1", show)},${episode("e2", show, false)},${episode("e3", show)}]}"""
        // This body uses data in place of episodes and a showId in place of a show object, so its
        // episodes are grouped by that id and produce no recent sections.
        bodies["/b/shows/s/episodes"] = """{"data":[${episode("e4", """"showId":"x"""")}]}"""
        val a = client("a/").requestEpisodes("s", 3)
        // Page 3 at twenty per page asks for offset 60.
        assertEquals("offset=60&limit=20", queries["/a/shows/s/episodes"])
        // e2 has no source object and is dropped.
        assertEquals(listOf("e1", "e3"), a.getEpisodes().map { it.uid })
        // The page also yields one section, named by the show's category title and holding the
        // kept episodes.
        assertEquals(listOf(RecentEpisodesSection("Vera", a.getEpisodes())), a.recentEpisodes)
        val b = client("b/").requestEpisodes("s", 0)
        assertEquals(mapOf("x" to listOf("e4")), b.episodes.mapValues { e -> e.value.map { it.uid } })
        assertEquals(emptyList<Any>(), b.recentEpisodes)
    }

    @Test
    fun shiftsTimetableIntoClientZone() = runBlocking {
        bodies["/schedule"] =
            """{"data":[{"date":"2026-12-12T10:00:00Z","show":{"title":"S"},"episode":{"title":"E","code":"c"}}]}"""
        val record = client("a/").requestTimetable(LocalDate(2026, 12, 12)).body()!!.timetableRecords.single()
        // 10:00 UTC becomes 12:00 in the client zone.
        assertEquals(DateTime(2026, 12, 12, 12, 0, kiev), record.time)
        // The requested day goes out as its first and last second in the client zone, offset
        // +02:00.
        assertEquals("date=2026-12-12T00:00:00.000+02:00&dateEnd=2026-12-12T23:59:59.000+02:00", queries["/schedule"])
    }
}
