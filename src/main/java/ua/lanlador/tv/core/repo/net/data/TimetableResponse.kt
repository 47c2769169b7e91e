/*
 * Holds the timetable records, starting as an empty list.
 */
package ua.lanlador.tv.core.repo.net.data

class TimetableResponse {

    var timetableRecords = ArrayList<TimetableRecord>()
}
