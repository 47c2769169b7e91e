package ua.lanlador.tv.core.utils

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/**
 * Adds the fragment to the container. State loss is allowed because the spinner and error
 * fragments may be shown after the activity saved its state; a destroyed manager is skipped.
 */
fun FragmentManager.add(containerId: Int, fragment: Fragment?) {
    if (fragment == null || isDestroyed) {
        return
    }
    // The commit runs asynchronously, so the fragment is not yet added when this returns.
    beginTransaction().add(containerId, fragment).commitAllowingStateLoss()
}

/**
 * Removes the fragment; removing one that is not added changes nothing.
 */
fun FragmentManager.remove(fragment: Fragment?) {
    if (fragment == null || isDestroyed) {
        return
    }
    beginTransaction().remove(fragment).commitAllowingStateLoss()
}

/**
 * The FragmentManager this fragment belongs to, or null when it has none (not yet added, or
 * already destroyed).
 */
val Fragment.parentFragmentManagerOrNull: FragmentManager?
    get() = try {
        // This getter throws IllegalStateException when the fragment has no manager; that case
        // maps to null.
        parentFragmentManager
    } catch (e: IllegalStateException) {
        null
    }
