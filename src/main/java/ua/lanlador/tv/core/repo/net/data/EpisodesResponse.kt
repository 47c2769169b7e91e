package ua.lanlador.tv.core.repo.net.data

import ua.lanlador.tv.core.repo.entities.Category
import ua.lanlador.tv.core.repo.entities.Episode
import ua.lanlador.tv.core.repo.entities.RecentEpisodesSection
import ua.lanlador.tv.core.repo.entities.Sectioned

/**
 * Wraps the episode map, keyed by a string, with each value holding a list of episodes.
 */
class EpisodesResponse {

    // Renamed getter so it does not clash with getEpisodes() below
    @get:JvmName("getEpisodesByShow")
    var episodes = HashMap<String, ArrayList<Episode>>()

    // Episodes of the first entry in the map, or an empty list
    fun getEpisodes(): ArrayList<Episode> =
        if (episodes.isEmpty()) ArrayList() else episodes.values.iterator().next()

    /**
     * One section per map entry, titled by the category of its first episode; entries whose first
     * episode has no category are skipped.
     */
    val recentEpisodes :ArrayList<Sectioned<Episode>>
        get() {
            val result = ArrayList<Sectioned<Episode>>()
            for (showEpisodes in episodes.values) {
                // Assumes every list is non-empty; an empty list throws here.
                val category = showEpisodes[0].category
                category?.let {
                    result.add(RecentEpisodesSection(category.title, showEpisodes))
                }
            }
            return result
        }
}
