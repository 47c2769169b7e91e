/*
 * The base application saves itself in the companion, so code without a Context, such as
 * Category.title, can reach it, and then plants one Timber tree. Subclasses must call
 * super.onCreate before assigning userAgent and hopeClient, and reading either one before it is
 * assigned throws.
 */
package ua.lanlador.tv.core

import androidx.multidex.MultiDexApplication
import timber.log.Timber
import ua.lanlador.tv.core.repo.net.HopeClient
import ua.lanlador.tv.core.utils.CrashlyticsCrashReportingTree

abstract class HopeApplication : MultiDexApplication() {
    lateinit var userAgent: String
    lateinit var hopeClient: HopeClient
        protected set

    companion object {
        lateinit var instance: HopeApplication
            private set

        const val RELEASE = "release"
    }

    /**
     * Release builds send logs to the crash reporting tree; every other build type plants Timber.DebugTree().
     */
    private fun configureTimber() {
        Timber.plant(
            if (BuildConfig.BUILD_TYPE == RELEASE) CrashlyticsCrashReportingTree() else Timber.DebugTree()
        )
    }

    val fallbackLanguage : String
        get() = getString(R.string.fallback_language)

    override fun onCreate() {
        super.onCreate()
        // Set first, because anything that reads instance before this point throws.
        instance = this
        configureTimber()
    }
}
