package ua.lanlador.tv.core.ui.tv.activity

import android.os.Bundle

import androidx.fragment.app.FragmentActivity

import ua.lanlador.tv.core.R
import ua.lanlador.tv.core.ui.tv.fragment.EpisodeDetailsFragment

/**
 * Holds the details of one episode; the fragment reads the "episode" and "show" extras from this
 * activity's intent.
 */
class DetailsActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_details)
        // Added only on first creation; on recreation the manager restores it, and a second add
        // would put two fragments in details_fragment.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.details_fragment, EpisodeDetailsFragment())
                .commit()
        }
    }
}
