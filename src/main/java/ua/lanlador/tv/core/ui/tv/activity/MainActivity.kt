package ua.lanlador.tv.core.ui.tv.activity

import android.os.Bundle

import androidx.fragment.app.FragmentActivity

import ua.lanlador.tv.core.R
import ua.lanlador.tv.core.ui.tv.fragment.TVMainFragment

/**
 * The TV launcher: holds the browse fragment.
 */
class MainActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tv_main)
        // After recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            // commit is asynchronous, so the fragment attaches after onCreate returns;
            // activity_tv_main must contain main_browse_fragment.
            supportFragmentManager.beginTransaction()
                .add(R.id.main_browse_fragment, TVMainFragment())
                .commit()
        }
    }
}
