/*
 * Hosts the app's screens: a navigation drawer (slider) inside a drawer layout (root) swaps
 * fragments into the container view, and the player is started for the online item. Each click
 * that opens a fragment pushes that item's identifier onto drawerStack, and back presses pop it so
 * the drawer highlight follows the fragment back stack. A back-stack listener swaps the hamburger
 * for an up arrow when an EpisodesFragment is first in the manager's list. At an empty back stack,
 * a second back press within two seconds is needed to leave. onCreate must build the toggle before
 * registering the listener and must assign drawerStack before any drawer click can run.
 */
package ua.lanlador.tv.core.ui.mobile.activity

import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceManager
import by.kirich1409.viewbindingdelegate.viewBinding
import com.mikepenz.materialdrawer.model.DividerDrawerItem
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem
import com.mikepenz.materialdrawer.model.interfaces.nameRes
import java.util.ArrayDeque
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import ua.lanlador.tv.core.R
import ua.lanlador.tv.core.databinding.ActivityBaseBinding
import ua.lanlador.tv.core.ui.mobile.fragment.EpisodesFragment
import ua.lanlador.tv.core.ui.mobile.fragment.RecentVideosFragment
import ua.lanlador.tv.core.ui.mobile.fragment.SettingsFragment
import ua.lanlador.tv.core.ui.mobile.fragment.ShowsTabsFragment
import ua.lanlador.tv.core.ui.mobile.fragment.TimetableFragment
import ua.lanlador.tv.core.ui.player.PlayerUtils

/**
 * The base activity for the app that hosts all fragments and shows a drawer
 */
class BaseActivity : AppCompatActivity() {

    /**
     * Resolves against the view with id root, so it is only usable after setContentView in
     * onCreate.
     */
    private val binding by viewBinding(ActivityBaseBinding::bind, R.id.root)

    private lateinit var actionBarDrawerToggle: ActionBarDrawerToggle
    /**
     * Stays true for DELAY_EXIT_APPLICATION ms after the first back press at an empty back stack;
     * a press inside that window falls through to super.onBackPressed.
     */
    private var backPressedOnce = false
    /**
     * Identifiers of drawer items that opened a fragment, newest at the head: push, pop and first
     * all work on the head of the ArrayDeque.
     */
    private lateinit var drawerStack: ArrayDeque<Long>

    /**
     * check if we should disable / enable the hamburger menu
     */
    private fun initBackStackChangeListener() {
        supportFragmentManager.addOnBackStackChangedListener {
            //manage the hamburger icon states
            val fragments = supportFragmentManager.fragments
            // Checks only the first fragment in the manager's list, not the visible one.
            if (fragments.firstOrNull() is EpisodesFragment) {
                actionBarDrawerToggle.isDrawerIndicatorEnabled = false
                actionBarDrawerToggle.toolbarNavigationClickListener = View.OnClickListener {
                    onBackPressed()
                }
                supportActionBar?.setDisplayHomeAsUpEnabled(true)
            } else {
                supportActionBar?.setDisplayHomeAsUpEnabled(false)

                actionBarDrawerToggle.isDrawerIndicatorEnabled = true
                actionBarDrawerToggle.toolbarNavigationClickListener = null
                // Redraws the hamburger after the indicator is turned back on.
                actionBarDrawerToggle.syncState()
            }
        }
    }

    /**
     * An open drawer is closed first, so that back press neither navigates nor counts toward
     * exiting.
     */
    override fun onBackPressed() {
        if (binding.root.isDrawerOpen(binding.slider)) {
            binding.root.closeDrawer(binding.slider)
        } else {
            // Actual logic for navigation
            if (supportFragmentManager.backStackEntryCount == 0 && !backPressedOnce) {
                backPressedOnce = true
                Toast.makeText(
                    this@BaseActivity,
                    getString(R.string.toExitPressTwiceMsg),
                    Toast.LENGTH_LONG
                ).show()

                // Clears the flag after the delay so a later single press shows the toast again.
                CoroutineScope(Dispatchers.Main).launch {
                    delay(DELAY_EXIT_APPLICATION)
                    backPressedOnce = false
                }
            } else {
                // Example: a stack of [SETTINGS, TIMETABLE] pops 4, deselects it and selects 2
                // without firing the click listener, so no new fragment or push follows. With one
                // entry, it is popped and the selection is left alone.
                if (drawerStack.isNotEmpty()) {
                    val popId = drawerStack.pop()
                    if (drawerStack.isNotEmpty()) {
                        binding.slider.selectExtension.deselectByIdentifier(popId)
                        binding.slider.setSelection(drawerStack.first, false)
                    }
                }

                // Pops the fragment back stack, or lets the activity finish when it is empty.
                super.onBackPressed()
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Keeps the toggle's drawer indicator in step with the new configuration.
        actionBarDrawerToggle.onConfigurationChanged(newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base)

        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(true)

        // The back-stack listener registered below reads this field, so it must be assigned first.
        actionBarDrawerToggle =
            ActionBarDrawerToggle(
                this,
                binding.root,
                binding.toolbar,
                com.mikepenz.materialdrawer.R.string.material_drawer_open,
                com.mikepenz.materialdrawer.R.string.material_drawer_close
            )
        actionBarDrawerToggle.drawerArrowDrawable.color = Color.WHITE

        binding.root.addDrawerListener(actionBarDrawerToggle)
        // Matches the indicator to the drawer's current open or closed state.
        actionBarDrawerToggle.syncState()

        initBackStackChangeListener()

        //if we have a saved state then retrieve it
        if (savedInstanceState != null) {
            // Unchecked cast of the deque saved in onSaveInstanceState; order is kept, so back
            // navigation resumes where it left off.
            drawerStack = savedInstanceState.getSerializable(DRAWER_STACK) as ArrayDeque<Long>
        } else {
            drawerStack = ArrayDeque()
        }

        // prepare the Drawer
        val drawerItems = ArrayList<IDrawerItem<*>>()
        drawerItems.add(
            PrimaryDrawerItem().apply {
                nameRes = R.string.recent_videos_title
                identifier = RECENT_VIDEOS
            }
        )
        drawerItems.add(
            PrimaryDrawerItem().apply {
                nameRes = R.string.menu_online
                // The click handler starts the player for this item instead of opening a fragment,
                // so it never enters drawerStack.
                identifier = ONLINE
                // Not selectable, so the drawer never highlights it; its click starts the player.
                isSelectable = false
            }
        )

        drawerItems.add(
            PrimaryDrawerItem().apply {
                nameRes = R.string.activity_main_title
                identifier = TIMETABLE
            }
        )
        drawerItems.add(
            PrimaryDrawerItem().apply {
                nameRes = R.string.activity_video_archive_title
                identifier = ARCHIVE
            }
        )
        drawerItems.add(DividerDrawerItem().apply { contentDescription = "Divider" })
        drawerItems.add(
            PrimaryDrawerItem().apply {
                nameRes = R.string.menu_settings
                identifier = SETTINGS
            }
        )

        //set the items to the Drawer
        binding.slider.apply {
            onDrawerItemClickListener = { _, item, _ ->
                // check which item was clicked and open a fitting fragment
                val f = when (item.identifier) {
                    RECENT_VIDEOS -> RecentVideosFragment()
                    TIMETABLE -> TimetableFragment()
                    ARCHIVE -> ShowsTabsFragment()
                    SETTINGS -> SettingsFragment()
                    else -> null
                }

                f?.let {
                    val mgr = supportFragmentManager
                    val transaction = mgr.beginTransaction()
                    // The first fragment is added without a back stack entry, so backing out of
                    // later screens ends with a count of zero and triggers the exit prompt.
                    if (mgr.fragments.isEmpty()) {
                        transaction.add(R.id.container, f)
                    } else {
                        // Each later fragment gets a back stack entry, so one back press undoes
                        // one drawer switch.
                        transaction.addToBackStack(f.tag).replace(R.id.container, f)
                    }
                    transaction.commit()
                    // only items that open a fragment go on the drawer's back history
                    drawerStack.push(item.identifier)
                }

                // online live video item click
                if (item.identifier == ONLINE) {
                    // Runs apart from the fragment branch, since ONLINE maps to null above.
                    PlayerUtils.startPlayer(this@BaseActivity, getString(R.string.videoURL))
                }

                //we do not consume the event
                false
            }
            itemAdapter.add(drawerItems)
            // Clears any default selection before setSavedInstance restores the saved one.
            selectedItemPosition = -1
            //restore the state of the slider view
            setSavedInstance(savedInstanceState)
        }

        // intially select timetable (started from launcher history is empty)
        if (savedInstanceState == null) {
            // Selecting by identifier also fires the click listener, so this adds
            // TimetableFragment as the root fragment and pushes TIMETABLE onto drawerStack.
            binding.slider.setSelection(TIMETABLE)

            // check if we need to open a video automatically
            if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
                    getString(R.string.pref_video_open_online),
                    false
                )
            ) {
                // Opens the live video right away when that preference is set, only on a fresh
                // start.
                PlayerUtils.startPlayer(this, getString(R.string.videoURL))
            }
        }
    }

    /**
     * Syncs the indicator once more after the activity has finished restoring state.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        actionBarDrawerToggle.syncState()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        //add the values which need to be saved from the drawer to the bundle
        binding.slider.saveInstanceState(outState)
        // Lets onCreate rebuild the identifier history when the activity is recreated.
        outState.putSerializable(DRAWER_STACK, drawerStack)
        super.onSaveInstanceState(outState)
    }

    companion object {
        private const val DRAWER_STACK = "DRAWER_STACK"
        /**
         * Length in milliseconds of the double-press exit window.
         */
        private const val DELAY_EXIT_APPLICATION = 2000L

        // drawer item identifiers
        private const val ONLINE = 0L
        /**
         * These identifiers are matched in the drawer click listener and stored in drawerStack.
         */
        private const val RECENT_VIDEOS = 1L
        private const val TIMETABLE = 2L
        private const val ARCHIVE = 3L
        private const val SETTINGS = 4L
    }
}
