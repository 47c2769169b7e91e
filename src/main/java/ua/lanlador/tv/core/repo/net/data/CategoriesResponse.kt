/*
 * Holds a mutable map of categories keyed by string, initially empty.
 */
package ua.lanlador.tv.core.repo.net.data

import ua.lanlador.tv.core.repo.entities.Category

class CategoriesResponse {

    var categories: MutableMap<String, Category> = HashMap()
}
