/*
 * Shows one day's timetable, picked on a week calendar grid, and opens episode details for a
 * tapped row. loadTimetable fetches the selected day's records on the IO dispatcher and fills the
 * list back on the main thread. When the day is today, it marks and scrolls to the programme now
 * airing. The progress view's visibility doubles as the busy flag. The menu reload action, the
 * failure view's reload button and day taps all go through loadTimetable.
 */
package ua.lanlador.tv.core.ui.mobile.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.GridView
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.joda.time.DateTime

import retrofit2.HttpException

import timber.log.Timber

import ua.lanlador.tv.core.HopeApplication
import ua.lanlador.tv.core.R
import ua.lanlador.tv.core.repo.net.data.TimetableRecord
import ua.lanlador.tv.core.ui.mobile.adapter.TimetableAdapter
import ua.lanlador.tv.core.ui.mobile.adapter.WeekCalendarAdapter
import ua.lanlador.tv.core.utils.setSubtitle

class TimetableFragment : BaseFragment() {
	private lateinit var mProgressView: View
	private lateinit var mLoadFailedEmptyView: View
	private lateinit var mTimetableAdapter: TimetableAdapter
	private lateinit var mTimetableListView: ListView

	private lateinit var mWeekCalendarAdapter: WeekCalendarAdapter

	/**
	 * True while a load runs: loadTimetable makes the progress view the list's empty view and
	 * hides it again in its finally block.
	 */
	private fun isLoading(): Boolean {
		return mProgressView.visibility == View.VISIBLE
	}

	override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
		inflater.inflate(R.menu.actionbar_menu, menu)

		super.onCreateOptionsMenu(menu, inflater)
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		val view = inflater.inflate(R.layout.fragment_timetable, container, false)

		mProgressView = view.findViewById(R.id.programProgressBar)

		mLoadFailedEmptyView = view.findViewById(R.id.loadFailedEmptyView)
		view.findViewById<Button>(R.id.reloadButton).setOnClickListener { loadTimetable() }

		mTimetableListView = view.findViewById(R.id.timetableList)
		mTimetableAdapter = TimetableAdapter(requireContext())
		mTimetableListView.adapter = mTimetableAdapter
		mTimetableListView.onItemClickListener =
			AdapterView.OnItemClickListener { parent, _, position, _ ->
				val timetableRecord = parent.adapter.getItem(position) as TimetableRecord

				val videoId = timetableRecord.episodeId
				// A record with an empty episode id has no video, so the toast is shown without
				// any request.
				if (videoId.isNotEmpty()) {
					GlobalScope.launch(Dispatchers.Main) {
						try {
							val episode = withContext(Dispatchers.IO) {
								HopeApplication.instance.hopeClient.requestEpisode(videoId)
							}

							// parentFragmentManager throws IllegalStateException if the fragment
							// has detached while the request ran; that case is only logged.
							try {
								EpisodeDialogFragment.newInstance(timetableRecord.showTitle, episode)
									.show(
										parentFragmentManager,
										"EpisodeDetails"
									)
							} catch (e: IllegalStateException) {
								Timber.e(e)
							}
						} catch (t: Throwable) {
							// Only a 404 tells the user there is no video; every other failure is
							// just logged. The toast may fail once the fragment is detached, which
							// is ignored.
							if (t is HttpException && t.code() == 404) {
								try {
									Toast.makeText(
										context,
										getString(R.string.noVideoEpisode),
										Toast.LENGTH_LONG
									).show()
								} catch (e: IllegalStateException) {
									// ignore
								}
							}

							Timber.e(t)
						}
					}
				} else {
					Toast.makeText(
						context,
						getString(R.string.noVideoEpisode),
						Toast.LENGTH_LONG
					).show()
				}
			}

		val calendar = view.findViewById<GridView>(R.id.calendar_view)
		calendar.onItemClickListener = AdapterView.OnItemClickListener { parent, _, position, _ ->
			val weekCalendarAdapter = parent.adapter as WeekCalendarAdapter

			// Tapping the selected day again does nothing. A new day becomes current first,
			// because loadTimetable reads it through getCurrentDate.
			if (position != weekCalendarAdapter.current) {
				weekCalendarAdapter.current = position

				loadTimetable()
			}
		}
		mWeekCalendarAdapter = WeekCalendarAdapter(requireContext())
		calendar.adapter = mWeekCalendarAdapter

		val calendarDate = view.findViewById<TextView>(R.id.date_text)
		// Uses the device's default zone and the STR_CALENDAR_FORMAT pattern (full weekday, day,
		// full month name, year).
		calendarDate.text = DateTime().toString(STR_CALENDAR_FORMAT)

		return view
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		return when (item.itemId) {
			R.id.action_item_reload -> { // reload
				loadTimetable()
				true
			}

			else -> super.onOptionsItemSelected(item)
		}

	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		(requireActivity() as AppCompatActivity).setTitle(R.string.activity_main_title)
		(requireActivity() as AppCompatActivity).setSubtitle(null)

		loadTimetable()
	}

	private fun loadTimetable(): Job {
		return GlobalScope.launch(Dispatchers.Main) {
			// A second call during a load is dropped. The check at the end of the load then
			// catches a day changed meanwhile.
			if (isLoading()) return@launch

			// Clear current list
			mTimetableAdapter.clear()
			mLoadFailedEmptyView.visibility = View.GONE

			mTimetableListView.setEmptyView(mProgressView)

			// The week is filled only once, from today in the client's zone, so later loads keep
			// the selected day.
			if (mWeekCalendarAdapter.count == 0) {
				val currentDate =
					DateTime.now().withZone(HopeApplication.instance.hopeClient.zone)
				mWeekCalendarAdapter.setCurrentDays(currentDate.toLocalDate())
			}

			val localDate = mWeekCalendarAdapter.getCurrentDate()
			try {
				val timetableRecords = withContext(Dispatchers.IO) {
					val response =
						HopeApplication.instance.hopeClient.requestTimetable(localDate)
					// A failed or bodiless response is turned into an exception so the catch below
					// shows the failure view.
					if (response.isSuccessful && response.body() != null) {
						response.body()!!.timetableRecords
					} else {
						throw IllegalStateException(
							"Unable to get schedule. " + response.code() + ": " + response.message()
						)
					}
				}

				mTimetableAdapter.programList.clear()
				mTimetableAdapter.add(timetableRecords)

				val currentDateTime =
					DateTime.now().withZone(HopeApplication.instance.hopeClient.zone)
				// Only when the selected day is today is a row marked current and scrolled to.
				if (currentDateTime.toLocalDate().compareTo(localDate) == 0) {
					var position = 0
					var isSelected = false
					// Takes the record just before the first one starting after now. For records
					// at 09:00, 10:00 and 11:00 with now 10:30, i is 2 and position is 1. If the
					// first record is still ahead, position clamps to 0. If none is ahead, the
					// last record is used.
					for (i in timetableRecords.indices) {
						if (isSelected) break

						if (timetableRecords[i].time.isAfter(currentDateTime)) {
							isSelected = true

							position = (i - 1).let { if (it < 0) 0 else it }
						}
					}

					if (!isSelected) {
						position = timetableRecords.size - 1
					}

					// With no records, position would be -1, so nothing is marked.
					if (timetableRecords.isNotEmpty()) {
						timetableRecords[position].isCurrent = true
					}

					mTimetableListView.setSelection(position)
				}
			} catch (e: Exception) {
				Timber.e(e)

				// After a failure the list shows the failure view, whose reload button retries.
				mTimetableListView.emptyView = mLoadFailedEmptyView
			} finally {
				// Taken down on every outcome: an empty day would otherwise leave it as the list's empty view.
				mProgressView.visibility = View.GONE
			}

			// A day tapped while this load ran was skipped above: load it now.
			if (mWeekCalendarAdapter.getCurrentDate() != localDate) loadTimetable()
		}
	}

	companion object {
		const val ID = 2L

		private const val STR_CALENDAR_FORMAT = "EEEE, dd MMMM yyyy"
	}
}
