/*
 * Holds lists of shows grouped under string keys, initially empty.
 */
package ua.lanlador.tv.core.repo.net.data

import ua.lanlador.tv.core.repo.entities.Show

class ShowsResponse {

    var shows = HashMap<String, ArrayList<Show>>()
}
