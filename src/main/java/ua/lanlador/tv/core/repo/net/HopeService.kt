/*
 * Declares the archive API endpoints, which Retrofit turns into suspend calls. Paths are relative
 * to the client's archive base URL, while requestTimetable takes a full URL through @Url. Results
 * are built by the Gson deserializers registered in HopeClient.
 */
package ua.lanlador.tv.core.repo.net

import org.joda.time.DateTime

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

import ua.lanlador.tv.core.repo.entities.Episode
import ua.lanlador.tv.core.repo.net.data.CategoriesResponse
import ua.lanlador.tv.core.repo.net.data.EpisodesResponse
import ua.lanlador.tv.core.repo.net.data.ShowsResponse
import ua.lanlador.tv.core.repo.net.data.TimetableResponse

interface HopeService {

  @GET("shows")
  suspend fun requestShows(): ShowsResponse

  @GET("shows/{show_id}/episodes")
  suspend fun requestEpisodes(
    @Path("show_id") showId: String,
    @Query("offset") offset: Int,
    @Query("limit") limit: Int
  ): EpisodesResponse

  @GET("episodes/{episode_id}")
  suspend fun requestEpisode(
    @Path("episode_id") episodeId: String
  ): Episode

  /**
   * The DateTime query values are sent in their toString form, an ISO 8601 timestamp with offset.
   */
  @GET
  suspend fun requestTimetable(
    @Url url: String,
    @Query("date") startDate: DateTime,
    @Query("dateEnd") endDate: DateTime
  ): Response<TimetableResponse>

  @GET("categories")
  suspend fun requestCategories(): CategoriesResponse

  /**
   * Always fetches the first 20 new episodes, because the paging is fixed in the path.
   */
  @GET("episodes/new?offset=0&limit=20")
  suspend fun requestRecentEpisodes(): EpisodesResponse
}
