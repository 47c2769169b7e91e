/*
 * Shared text and image fields of displayable items, such as Episode.
 */
package ua.lanlador.tv.core.repo.entities

interface Card {
    val description: String?
    val imageBackground: String?
    val imageCover: String?
    val title: String?
}
