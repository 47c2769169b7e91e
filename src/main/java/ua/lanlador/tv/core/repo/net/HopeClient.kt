package ua.lanlador.tv.core.repo.net

import e.a.b.g_2
import e.a.b.h_2
import e.a.b.i
import e.a.b.j
import e.a.b.k
import e.a.b.l
import e.a.b.o
import e.c.a.b_2

import h.a.a as Timber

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

import ua.lanlador.tv.core.BuildConfig
import ua.lanlador.tv.core.repo.entities.Category
import ua.lanlador.tv.core.repo.entities.Episode
import ua.lanlador.tv.core.repo.entities.Show
import ua.lanlador.tv.core.repo.net.data.CategoriesResponse
import ua.lanlador.tv.core.repo.net.data.EpisodesResponse
import ua.lanlador.tv.core.repo.net.data.ShowsResponse
import ua.lanlador.tv.core.repo.net.data.TimetableRecord
import ua.lanlador.tv.core.repo.net.data.TimetableResponse

class HopeClient(
  archiveApiUrl: String,
  private val schedulerApiUrl: String,
  val zone: DateTimeZone
) {
  val hopeService: HopeService

  init {
    val gson = g_2()
      .c(ArrayList::class.java, CollectionTypeAdapter())
      .c(ShowsResponse::class.java, ShowsResponseDeserializer())
      .c(EpisodesResponse::class.java, EpisodesResponseDeserializer())
      .c(TimetableResponse::class.java, TimetableResponseDeserializer())
      .c(CategoriesResponse::class.java, CategoriesResponseDeserializer())
      .c(Episode::class.java, EpisodeDeserializer())
      .b()

    val okHttpClient = OkHttpClient.Builder()
      .readTimeout(60, TimeUnit.SECONDS)
      .connectTimeout(60, TimeUnit.SECONDS)

    // Body logging is added only in debug builds.
    if (BuildConfig.BUILD_TYPE == "debug") {
      val logging =
        HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.BODY }
      val logger = b_2 { message -> Timber.a(message) }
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
   * Pages are zero-based and fixed at 20 items: page 2 asks for offset 40, limit 20.
   */
  suspend fun requestEpisodes(programCode: String, page: Int) = hopeService.requestEpisodes(
    programCode,
    page * VIDEOS_PER_PAGE,
    VIDEOS_PER_PAGE
  )

  suspend fun requestTimetable(dateToLoad: LocalDate): Response<TimetableResponse> {
    // Both bounds use the client zone, so the range covers one local calendar day, from
    // 00:00:00.000 to 23:59:59.000.
    val startDate = DateTime.now(zone)
      .withDate(dateToLoad)
      .withTime(0, 0, 0, 0)
    val endDate = DateTime.now(zone)
      .withDate(dateToLoad)
      .withTime(23, 59, 59, 0)

    // The timetable goes to schedulerApiUrl, passed as a full URL, instead of to the archive base
    // URL.
    return hopeService.requestTimetable(schedulerApiUrl, startDate, endDate)
  }

  private inner class CollectionTypeAdapter : h_2<Collection<o>> {
    override fun createInstance(type: Type): Collection<o> {
      return ArrayList()
    }
  }

  private inner class ShowsResponseDeserializer : k<ShowsResponse> {
    override fun deserialize(
      json: l,
      typeOfT: Type,
      context: j
    ): ShowsResponse {
      val data = ShowsResponse()

      try {
        // Accepts either an object wrapping a "shows" array or a bare array.
        val shows = when (json.q() && json.h().D("shows")) {
          true -> json.h().x("shows")
          else -> json.e()
        }

        for (it in shows) {
          val entry = it.h()
          val title = entry.v("title").m()
          val uid = entry.v("uid").m()

          var imageCover: String? = null
          var imageBackground: String? = null
          // Both images are read only when an "images" object exists; otherwise both stay null.
          if (entry.A("images") != null) {
            imageCover = entry.A("images").v("cover").m()
            imageBackground = entry.A("images").v("background").m()
          }

          val descriptionJsonObj = entry.A("description")
          val description = descriptionJsonObj.v("short").m()
          val fullDescription = descriptionJsonObj.v("medium").m()

          // shows without any category info are grouped under "default"
          var categoryId = "default"
          val categoryJsonObj = entry.A("category")
          val category =
            if (categoryJsonObj == null) {
              val categoryIdJsonElement = entry.v("categoryId")
              if (categoryIdJsonElement != null) {
                categoryId = categoryIdJsonElement.m()
                Category(categoryId, 0, emptyMap())
              } else {
                null
              }
            } else {
              categoryId = categoryJsonObj.v("uid").m()
              categoryJsonObj.deserializeCategory(context)
            }
          val seriesObject = Show(
            uid,
            title,
            description,
            fullDescription,
            imageCover,
            imageBackground,
            category
          )

          // Shows are grouped by category id, keeping the response order within each group.
          if (!data.shows.containsKey(categoryId)) {
            data.shows[categoryId] = ArrayList()
          }
          (data.shows[categoryId] as ArrayList).add(seriesObject)
        }
      } catch (e: Throwable) {
        Timber.c(e)
      }

      return data
    }
  }

  private inner class EpisodesResponseDeserializer : k<EpisodesResponse> {
    override fun deserialize(
      json: l,
      typeOfT: Type,
      context: j
    ): EpisodesResponse {
      val data = EpisodesResponse()

      try {
        // Episodes come either under "episodes" or under "data".
        val dataT =
          if (json.h().D("episodes")) json.h().x("episodes") else json.h().v("data") as i

        for (element in dataT) { // [{…}, {…}, {…}, {…}]
          val episodeDataJsonObj = element.h()

          // Episodes with neither a show object nor a showId are grouped under "default".
          var showId = "default"
          val showJsonObj = episodeDataJsonObj.A("show")
          if (showJsonObj == null) {
            val showIdJsonElement = episodeDataJsonObj.v("showId")
            if (showIdJsonElement != null) {
              showId = showIdJsonElement.m()
            }
          } else {
            showId = showJsonObj.v("uid").m()
          }

          // The group is created before parsing, so an episode that fails to parse can still leave
          // an empty list for its show.
          if (!data.episodes.containsKey(showId)) {
            data.episodes[showId] = ArrayList()
          }

          // Episodes that fail deserializeEpisode are skipped; the rest are still added.
          element.h()
            .deserializeEpisode(context)
            ?.let { episode ->
              (data.episodes[showId] as ArrayList).add(episode)
            }
        }
      } catch (e: Throwable) {
        Timber.c(e)
      }

      return data
    }
  }

  private inner class EpisodeDeserializer : k<Episode> {
    override fun deserialize(
      json: l,
      typeOfT: Type,
      context: j
    ): Episode? {
      return json.h()
        .deserializeEpisode(context)
    }
  }

  private inner class TimetableResponseDeserializer : k<TimetableResponse> {
    override fun deserialize(
      json: l,
      typeOfT: Type,
      context: j
    ): TimetableResponse {
      val data = TimetableResponse()

      try {
        val dataT = (json as o).v("data") as i

        for (element in dataT) {
          val jsonObject = element.h()
          val dateString = jsonObject.v("date").m()
          // Each record's timestamp is shifted into the client zone for display.
          val date = DateTime(dateString).withZone(zone)
          val showTitle = jsonObject.A("show").v("title").m()
          val episodeTitle = jsonObject.A("episode").v("title").m()
          val episodeId = jsonObject.A("episode").v("code").m()

          val timetableEntity =
            TimetableRecord(date, showTitle, episodeTitle, episodeId)

          data.timetableRecords.add(timetableEntity)
        }
      } catch (e: Throwable) {
        Timber.c(e)
      }

      return data
    }
  }

  private inner class CategoriesResponseDeserializer : k<CategoriesResponse> {
    override fun deserialize(
      json: l,
      typeOfT: Type,
      context: j
    ): CategoriesResponse {
      val data = CategoriesResponse()

      try {
        (json as i).forEach {
          val categoryJsonObj = it.h()

          // Categories are keyed by uid, so a repeated uid keeps the last one.
          categoryJsonObj.deserializeCategory(
            context
          )?.also { category ->
            data.categories[category.uid] = category
          }
        }
      } catch (e: Throwable) {
        Timber.c(e)
      }

      return data
    }
  }

  /**
   * A null receiver gives null, so callers can pass an absent "category" object directly.
   */
  private fun o?.deserializeCategory(
    context: j
  ): Category? {
    return if (this != null) {
      Category(
        v("uid").m(),
        v("sort").d(),
        context.a(v("title"), ITEMS_MAP_TYPE)
      )
    } else {
      null
    }
  }

  /**
   * Returns null instead of throwing when any required field is missing or the publish date can't
   * be parsed.
   */
  private fun o.deserializeEpisode(
    context: j
  ): Episode? {
    return try {
      val title = v("title").m()
      val uid = v("uid").m()
      val description = v("description").m()
      val author = v("author").m()

      val publishDate = v("publish").m()

      val hd = v("hd").c()
      // The image, local url and youtube id are optional; a missing "source" object still fails
      // the whole episode.
      val imageUrl = v("image")?.m()

      val sourceObj = A("source")
      val local = sourceObj.A("local")?.v("url")?.m()
      val youtube = sourceObj.A("youtube")?.v("id")?.m()

      val serieObj = A("show")

      // The category comes from the nested show; episodes without a show have none.
      val category = when (serieObj != null) {
        true -> {
          serieObj.A("category").deserializeCategory(context)
        }
        else -> null
      }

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
      Timber.c(e)
      null
    }
  }

  companion object {
    private const val VIDEOS_PER_PAGE = 20
    private val ITEMS_MAP_TYPE: Type =
      object : e.a.b.z.a<Map<String, String>>() {}.type
  }
}
