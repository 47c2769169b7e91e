/*
 * Shows a seven-day strip of dates, each cell with an abbreviated weekday and day of month, and
 * highlights one selected cell. setCurrentDays() fills the dates starting from a Sunday and
 * selects today's cell. current reads or changes the selected index and redraws the strip.
 * getCurrentDate() returns the date at that index. Until setCurrentDays() runs, the list is empty
 * and getCurrentDate() throws.
 */
package ua.lanlador.tv.core.ui.mobile.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import androidx.core.content.ContextCompat

import org.joda.time.DateTimeConstants
import org.joda.time.LocalDate

import ua.lanlador.tv.core.R

class WeekCalendarAdapter(context: Context) : BaseAdapter() {
    private val mLayoutInflater: LayoutInflater = LayoutInflater.from(context)
    private val mDates = ArrayList<LocalDate>()
    /**
     * Index into mDates of the highlighted cell.
     */
    private var selected: Int = 0
    private val mColorWhite: Int = ContextCompat.getColor(context, R.color.white)
    private val mColorBlack: Int = ContextCompat.getColor(context, R.color.black)
    private val mColorTransparent: Int = ContextCompat.getColor(context, R.color.transparent)

    override fun getCount(): Int {
        return mDates.size
    }

    override fun getItem(position: Int): LocalDate {
        return mDates[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView: View? = convertView
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_day, parent, false)
            val holder = ViewHolder()
            holder.day = convertView!!.findViewById(R.id.day)
            holder.date = convertView.findViewById(R.id.date)
            convertView.tag = holder
        }
        val holder = convertView!!.tag as ViewHolder
        // With Joda patterns, EE gives the short weekday name and dd the two-digit day, in the
        // default locale.
        holder.day.text = mDates[position].toString("EE")
        holder.date.text = mDates[position].toString("dd")
        // Both branches set color and background, so a recycled cell loses an old highlight.
        if (selected == position) {
            holder.date.setTextColor(mColorWhite)
            holder.date.setBackgroundResource(R.drawable.current_day_bg)
        } else {
            holder.date.setTextColor(mColorBlack)
            holder.date.setBackgroundColor(mColorTransparent)
        }

        return convertView
    }

    /**
     * The setter does not check the index against mDates before redrawing.
     */
    var current: Int
        get() = selected
        set(selected) {
            this.selected = selected
            notifyDataSetChanged()
        }

    fun getCurrentDate(): LocalDate {
        return mDates[selected]
    }

    fun setCurrentDays(today: LocalDate) {
        // The displayed week starts on Sunday
        val startDay: LocalDate = if (today.dayOfWeek().get() == DateTimeConstants.SUNDAY) {
            LocalDate(today)
        } else {
            // Joda weeks run Monday to Sunday, so going back a week and taking its Sunday lands on
            // the Sunday just before today. For Wednesday the 10th, the 3rd becomes Sunday the
            // 7th, and the strip covers the 7th to the 13th.
            today.minusWeeks(1).withDayOfWeek(DateTimeConstants.SUNDAY)
        }
        mDates.clear()
        for (i in 0..6) {
            val day = LocalDate(startDay).plusDays(i)
            mDates.add(day)
            // Today always falls within the seven days, so selected ends as its index, e.g. 3 for
            // that Wednesday.
            if (today == day) {
                selected = i
            }
        }
        notifyDataSetChanged()
    }

    class ViewHolder {
        lateinit var day: TextView
        lateinit var date: TextView
    }
}
