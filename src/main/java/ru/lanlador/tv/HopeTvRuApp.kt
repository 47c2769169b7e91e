/*
 * After the base setup runs, sets the user agent and builds the client from string resources that
 * give the media URL, schedule URL and time zone ID.
 */
package ru.lanlador.tv

import com.google.android.exoplayer2.util.Util
import org.joda.time.DateTimeZone
import ua.lanlador.tv.core.HopeApplication
import ua.lanlador.tv.core.repo.net.HopeClient

class HopeTvRuApp : HopeApplication() {
    override fun onCreate() {
        super.onCreate()
        userAgent = Util.getUserAgent(this, getString(R.string.app_name))
        hopeClient = HopeClient(getString(R.string.apiMediaURL), getString(R.string.apiScheduleURL),
                DateTimeZone.forID(getString(R.string.appTimezone))
        )
    }
}
