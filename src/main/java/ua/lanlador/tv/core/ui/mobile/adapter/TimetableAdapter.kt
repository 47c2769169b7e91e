/*
 * Lists timetable records as rows showing start time, show title and episode title, and marks the
 * current record with a red line. add() appends records and clear() drops them, and each call
 * refreshes the list. getView recycles rows through a ViewHolder kept in the view tag. For the
 * current record, it measures the row to position the line.
 */
package ua.lanlador.tv.core.ui.mobile.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.TextView

import ua.lanlador.tv.core.R
import ua.lanlador.tv.core.repo.net.data.TimetableRecord

class TimetableAdapter(context: Context) : BaseAdapter() {
    private val mLayoutInflater: LayoutInflater
    /**
     * Display density, used to turn dp into pixels: 2 dp is 2 px at density 1 and 6 px at density
     * 3.
     */
    private val dp: Float
    val programList = ArrayList<TimetableRecord>()

    init {
        mLayoutInflater = LayoutInflater.from(context)
        dp = context.resources.displayMetrics.density
    }

    fun add(seriesList: ArrayList<TimetableRecord>) {
        // Appends rather than replaces, so call clear() first to reload the list.
        programList.addAll(seriesList)
        notifyDataSetChanged()
    }

    fun clear() {
        programList.clear()
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return programList.size
    }

    override fun getItem(position: Int): TimetableRecord {
        return programList[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView: View? = convertView
        // Child views are looked up once per inflated row; recycled rows reuse the holder stored
        // in the tag.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_timetable_row, parent, false)
            val holder = ViewHolder()
            holder.timeText = convertView.findViewById(R.id.txtProgramTime)
            holder.programText = convertView.findViewById(R.id.txtProgramTitle)
            holder.videoText = convertView.findViewById(R.id.txtVideoTitle)
            holder.redLineView = convertView.findViewById(R.id.currentRedLine)
            convertView.tag = holder
        }
        val timetableItem = getItem(position)
        val holder = convertView!!.tag as ViewHolder
        // 24-hour hours and minutes, e.g. 09:05.
        holder.timeText.text = timetableItem.time.toString("HH:mm")
        holder.programText.text = timetableItem.showTitle
        holder.videoText.text = timetableItem.episodeTitle

        if (timetableItem.isCurrent) {
            // Pull the red line up by half the row height so it sits between rows
            convertView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (2 * dp).toInt())
            // For a row measuring 120 px, the top margin is -60 px.
            params.setMargins(0, -convertView.measuredHeight / 2, 0, 0)
            holder.redLineView.layoutParams = params
            holder.redLineView.visibility = View.VISIBLE
        } else {
            // Needed because a recycled row may still show the line from an earlier current
            // record.
            holder.redLineView.visibility = View.GONE
        }

        return convertView
    }

    class ViewHolder {
        lateinit var timeText: TextView
        lateinit var programText: TextView
        lateinit var videoText: TextView
        lateinit var redLineView: View
    }
}
