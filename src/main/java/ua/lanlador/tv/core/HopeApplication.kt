package ua.lanlador.tv.core

import c.q.b_2
import h.a.a
import ua.lanlador.tv.core.repo.net.HopeClient
import ua.lanlador.tv.core.utils.CrashlyticsCrashReportingTree

abstract class HopeApplication : b_2() {
    lateinit var userAgent: String
    lateinit var hopeClient: HopeClient
        protected set

    companion object {
        lateinit var instance: HopeApplication
            private set

        const val RELEASE = "release"
    }

    /**
     * Release builds send logs to the crash reporting tree; every other build type plants a.b_2().
     */
    private fun configureTimber() {
        a.d(
            if (BuildConfig.BUILD_TYPE == RELEASE) CrashlyticsCrashReportingTree() else a.b_2()
        )
    }

    val fallbackLanguage : String
        get() = getString(R.string.fallback_language)

    override fun onCreate() {
        super.onCreate()
        // Assigned before anything can read instance; reading it before onCreate throws because it
        // is lateinit.
        instance = this
        configureTimber()
    }
}
