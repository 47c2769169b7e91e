/*
 * Builds the Retrofit service for the archive API and turns its JSON into response objects with
 * custom Gson deserializers. The init block wires Gson, OkHttp and Retrofit once. The request
 * methods then pass through to HopeService, adding paging for episodes and a one-day window for
 * the timetable. The deserializers share deserializeEpisode and deserializeCategory, and most of
 * them log a bad entry with Timber and skip it instead of failing the whole response. The client's
 * zone is used both to build timetable query times and to convert the timetable dates that come
 * back.
 */
package ua.lanlador.tv.core.repo.net

import com.google.gson.GsonBuilder
import com.google.gson.InstanceCreator
import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.moczul.ok2curl.CurlInterceptor

import java.lang.reflect.Type
import java.util.ArrayList
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.LocalDate

import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import timber.log.Timber

import ua.lanlador.tv.core.BuildConfig
import ua.lanlador.tv.core.repo.entities.Category
import ua.lanlador.tv.core.repo.entities.Episode
import ua.lanlador.tv.core.repo.entities.Show
import ua.lanlador.tv.core.repo.net.data.CategoriesResponse
import ua.lanlador.tv.core.repo.net.data.EpisodesResponse
import ua.lanlador.tv.core.repo.net.data.ShowsResponse
import ua.lanlador.tv.core.repo.net.data.TimetableRecord
import ua.lanlador.tv.core.repo.net.data.TimetableResponse

/**
 * archiveApiUrl is the Retrofit base for every relative path; schedulerApiUrl is used only by the
 * timetable request, where it replaces that base.
 */
class HopeClient(
  archiveApiUrl: String,
  private val schedulerApiUrl: String,
  val zone: DateTimeZone
) {
  val hopeService: HopeService

  init {
    val gson = GsonBuilder()
      .registerTypeAdapter(ArrayList::class.java, CollectionTypeAdapter())
      .registerTypeAdapter(ShowsResponse::class.java, ShowsResponseDeserializer())
      .registerTypeAdapter(EpisodesResponse::class.java, EpisodesResponseDeserializer())
      .registerTypeAdapter(TimetableResponse::class.java, TimetableResponseDeserializer())
      .registerTypeAdapter(CategoriesResponse::class.java, CategoriesResponseDeserializer())
      .registerTypeAdapter(Episode::class.java, EpisodeDeserializer())
      .create()

    val okHttpClient = OkHttpClient.Builder()
      .readTimeout(60, TimeUnit.SECONDS)
      .connectTimeout(60, TimeUnit.SECONDS)

    // Request and response bodies, plus an equivalent curl command, are logged only in debug
    // builds; other build types add no interceptors.
    if (BuildConfig.BUILD_TYPE == "debug") {
      val logging =
        HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.BODY }
      val logger = CurlInterceptor { message -> Timber.d(message) }
      okHttpClient.addInterceptor(logging).addInterceptor(logger)
    }

    hopeService = Retrofit.Builder()
      .baseUrl(archiveApiUrl)
      .addConverterFactory(GsonConverterFactory.create(gson))
      .client(okHttpClient.build())
      .build()
      .create(HopeService::class.java)
  }

  suspend fun requestEpisode(episodeId: String) = hopeService.requestEpisode(episodeId)

  /**
   * page counts from 0 and is scaled by 20, so page 2 asks for offset 40 with limit 20;
   * programCode fills the show_id path segment.
   */
  suspend fun requestEpisodes(programCode: String, page: Int) = hopeService.requestEpisodes(
    programCode,
    page * VIDEOS_PER_PAGE,
    VIDEOS_PER_PAGE
  )

  /**
   * Builds a whole-day window in the client's zone: the date part comes from dateToLoad and the
   * times are set to 00:00:00.000 and 23:59:59.000. DateTime.now only supplies the zone.
   */
  suspend fun requestTimetable(dateToLoad: LocalDate): Response<TimetableResponse> {
    val startDate = DateTime.now(zone)
      .withDate(dateToLoad)
      .withTime(0, 0, 0, 0)
    val endDate = DateTime.now(zone)
      .withDate(dateToLoad)
      .withTime(23, 59, 59, 0)

    return hopeService.requestTimetable(schedulerApiUrl, startDate, endDate)
  }

  /**
   * Gson calls this whenever it needs a fresh ArrayList instance, and it hands back an empty one.
   */
  private inner class CollectionTypeAdapter : InstanceCreator<Collection<JsonObject>> {
    override fun createInstance(type: Type): Collection<JsonObject> {
      return ArrayList()
    }
  }

  private inner class ShowsResponseDeserializer : JsonDeserializer<ShowsResponse> {
    override fun deserialize(
      json: JsonElement,
      typeOfT: Type,
      context: JsonDeserializationContext
    ): ShowsResponse {
      val data = ShowsResponse()

      try {
        // Accepts either an object holding a shows array or a bare array; anything else throws
        // here, and the response comes back empty.
        val shows = if (json.isJsonObject && json.asJsonObject.has("shows")) {
          json.asJsonObject.getAsJsonArray("shows")
        } else {
          json.asJsonArray
        }

        for (it in shows) {
          // A show that fails to parse is skipped; the rest are still added.
          try {
            val entry = it.asJsonObject
            val title = entry.get("title").asString
            val uid = entry.get("uid").asString

            var imageCover: String? = null
            var imageBackground: String? = null
            // When images is present, cover and background must both be strings; if either is
            // missing, the show is skipped by the catch below.
            if (entry.getAsJsonObject("images") != null) {
              imageCover = entry.getAsJsonObject("images").get("cover").asString
              imageBackground = entry.getAsJsonObject("images").get("background").asString
            }

            // description.short becomes the card text and description.medium the full text; a
            // missing description object skips the show.
            val descriptionJsonObj = entry.getAsJsonObject("description")
            val description = descriptionJsonObj.get("short").asString
            val fullDescription = descriptionJsonObj.get("medium").asString

            // shows without any category info are grouped under "default"
            var categoryId = "default"
            val categoryJsonObj = entry.getAsJsonObject("category")
            // A full category object wins over categoryId. A bare categoryId gives a Category with
            // sort 0 and no titles, and with neither the show has a null category.
            val category =
              if (categoryJsonObj == null) {
                val categoryIdJsonElement = entry.get("categoryId")
                if (categoryIdJsonElement != null) {
                  categoryId = categoryIdJsonElement.asString
                  Category(categoryId, 0, emptyMap())
                } else {
                  null
                }
              } else {
                categoryId = categoryJsonObj.get("uid").asString
                categoryJsonObj.deserializeCategory(context)
              }
            val show = Show(
              uid,
              title,
              description,
              fullDescription,
              imageCover,
              imageBackground,
              category
            )

            if (!data.shows.containsKey(categoryId)) {
              data.shows[categoryId] = ArrayList()
            }
            data.shows[categoryId]!!.add(show)
          } catch (e: Throwable) {
            Timber.e(e)
          }
        }
      } catch (e: Throwable) {
        Timber.e(e)
      }

      return data
    }
  }

  private inner class EpisodesResponseDeserializer : JsonDeserializer<EpisodesResponse> {
    override fun deserialize(
      json: JsonElement,
      typeOfT: Type,
      context: JsonDeserializationContext
    ): EpisodesResponse {
      val data = EpisodesResponse()

      try {
        // Episodes come from an episodes array or else from data; if data is missing too, the cast
        // throws and the whole response is empty.
        val episodes =
          if (json.asJsonObject.has("episodes")) json.asJsonObject.getAsJsonArray("episodes") else json.asJsonObject.get("data") as JsonArray

        // This loop has no per-episode catch, so a show object without uid ends it, and only the
        // episodes added before that are kept.
        for (element in episodes) {
          val episodeDataJsonObj = element.asJsonObject

          // Episodes are keyed by the uid of a nested show object, else by showId, else by
          // default.
          var showId = "default"
          val showJsonObj = episodeDataJsonObj.getAsJsonObject("show")
          if (showJsonObj == null) {
            val showIdJsonElement = episodeDataJsonObj.get("showId")
            if (showIdJsonElement != null) {
              showId = showIdJsonElement.asString
            }
          } else {
            showId = showJsonObj.get("uid").asString
          }

          // The list is created before the episode is parsed, so an episode that fails to parse
          // still leaves an empty list under its show id.
          if (!data.episodes.containsKey(showId)) {
            data.episodes[showId] = ArrayList()
          }

          element.asJsonObject
            .deserializeEpisode(context)
            ?.let { episode ->
              data.episodes[showId]!!.add(episode)
            }
        }
      } catch (e: Throwable) {
        Timber.e(e)
      }

      return data
    }
  }

  private inner class EpisodeDeserializer : JsonDeserializer<Episode> {
    override fun deserialize(
      json: JsonElement,
      typeOfT: Type,
      context: JsonDeserializationContext
    ): Episode? {
      // Returns null when the episode JSON lacks a required field, since deserializeEpisode
      // catches and logs the error.
      return json.asJsonObject
        .deserializeEpisode(context)
    }
  }

  private inner class TimetableResponseDeserializer : JsonDeserializer<TimetableResponse> {
    override fun deserialize(
      json: JsonElement,
      typeOfT: Type,
      context: JsonDeserializationContext
    ): TimetableResponse {
      val data = TimetableResponse()

      try {
        // Only a top-level data array is read; records are collected in response order.
        val records = json.asJsonObject.get("data") as JsonArray

        for (element in records) {
          // A record that fails to parse is skipped; the rest are still added.
          try {
            val jsonObject = element.asJsonObject
            val dateString = jsonObject.get("date").asString
            // The date string is parsed with its own offset and then moved to the client's zone,
            // so the instant stays the same and only its display zone changes.
            val date = DateTime(dateString).withZone(zone)
            // show.title, episode.title and episode.code are all required; the code becomes the
            // record's episode id.
            val showTitle = jsonObject.getAsJsonObject("show").get("title").asString
            val episodeTitle = jsonObject.getAsJsonObject("episode").get("title").asString
            val episodeId = jsonObject.getAsJsonObject("episode").get("code").asString

            val timetableEntity =
              TimetableRecord(date, showTitle, episodeTitle, episodeId)

            data.timetableRecords.add(timetableEntity)
          } catch (e: Throwable) {
            Timber.e(e)
          }
        }
      } catch (e: Throwable) {
        Timber.e(e)
      }

      return data
    }
  }

  private inner class CategoriesResponseDeserializer : JsonDeserializer<CategoriesResponse> {
    override fun deserialize(
      json: JsonElement,
      typeOfT: Type,
      context: JsonDeserializationContext
    ): CategoriesResponse {
      val data = CategoriesResponse()

      try {
        (json as JsonArray).forEach {
          // A category that fails to parse is skipped; the rest are still added.
          try {
            val categoryJsonObj = it.asJsonObject

            categoryJsonObj.deserializeCategory(
              context
            )?.also { category ->
              data.categories[category.uid] = category
            }
          } catch (e: Throwable) {
            Timber.e(e)
          }
        }
      } catch (e: Throwable) {
        Timber.e(e)
      }

      return data
    }
  }

  /**
   * Works on a nullable receiver so callers can chain optional lookups: null in gives null out,
   * while a present object must have uid, sort and title or it throws. The title is read as a
   * string-to-string map through the Gson context.
   */
  private fun JsonObject?.deserializeCategory(
    context: JsonDeserializationContext
  ): Category? {
    return if (this != null) {
      Category(
        get("uid").asString,
        get("sort").asInt,
        context.deserialize(get("title"), ITEMS_MAP_TYPE)
      )
    } else {
      null
    }
  }

  /**
   * Required fields are title, uid, description, author, publish, hd and source. image, the local
   * url, the YouTube id and the show's category may be absent. Any failure, including a publish
   * string that DateTime.parse rejects, is logged and yields null.
   */
  private fun JsonObject.deserializeEpisode(
    context: JsonDeserializationContext
  ): Episode? {
    return try {
      val title = get("title").asString
      val uid = get("uid").asString
      val description = get("description").asString
      val author = get("author").asString

      val publishDate = get("publish").asString

      val hd = get("hd").asBoolean
      val imageUrl = get("image")?.asString

      val sourceObj = getAsJsonObject("source")
      val local = sourceObj.getAsJsonObject("local")?.get("url")?.asString
      val youtube = sourceObj.getAsJsonObject("youtube")?.get("id")?.asString

      val showObj = getAsJsonObject("show")

      val category = showObj?.getAsJsonObject("category").deserializeCategory(context)

      val date = DateTime.parse(publishDate)

      Episode(
        uid,
        title,
        description,
        imageUrl,
        author,
        0,
        date,
        hd,
        local,
        youtube,
        category
      )
    } catch (e: Throwable) {
      Timber.e(e)
      null
    }
  }

  companion object {
    private const val VIDEOS_PER_PAGE = 20
    /**
     * Captures the generic Map<String, String> type, which a plain class literal would lose to
     * erasure.
     */
    private val ITEMS_MAP_TYPE: Type =
      object : TypeToken<Map<String, String>>() {}.type
  }
}
