package ua.lanlador.tv.core.ui.tv.activity

import android.os.Bundle

import androidx.fragment.app.FragmentActivity

import ua.lanlador.tv.core.R
import ua.lanlador.tv.core.ui.tv.fragment.EpisodesFragment

/**
 * Holds the grid of a show's episodes; the fragment reads the "show" extra from this activity's
 * intent.
 */
class EpisodesActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_episodes)
        // Skipped on recreation: the restored fragment is kept, and a new one would stack on it in
        // vertical_grid_fragment.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.vertical_grid_fragment, EpisodesFragment())
                .commit()
        }
    }
}
