package ua.lanlador.tv.core.utils

import android.util.Log

import com.google.firebase.crashlytics.FirebaseCrashlytics

import timber.log.Timber

/**
 * The Timber tree of release builds: warnings and errors go to Crashlytics, the message as a log
 * line and the throwable, if any, as a recorded exception. Lower priorities are dropped.
 */
class CrashlyticsCrashReportingTree : Timber.Tree() {

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        // Log.WARN is 5: VERBOSE, DEBUG and INFO are below it and never reach Crashlytics.
        if (priority < Log.WARN) {
            return
        }

        val crashlytics = FirebaseCrashlytics.getInstance()
        // The tag is not sent; only the message becomes a log line.
        crashlytics.log(message)
        if (t != null) {
            crashlytics.recordException(t)
        }
    }
}
