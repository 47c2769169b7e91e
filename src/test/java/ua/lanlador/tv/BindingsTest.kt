/*
 * Inflates every listed view binding and checks that each yields a root, so a layout that lacks a
 * required id fails here through bind's NullPointerException.
 */
package ua.lanlador.tv

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import androidx.viewbinding.ViewBinding
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import ua.lanlador.tv.core.R
import ua.lanlador.tv.core.databinding.*

class BindingsTest : AppTest() {

    @Test
    fun everyBindingBindsItsLayout() {
        // Wrapping the app in AppTheme lets views that read theme attributes during inflation find
        // them.
        val inflater = LayoutInflater.from(ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme))
        listOf<(LayoutInflater) -> ViewBinding>(
            ActivityBaseBinding::inflate, FragmentProgramsBinding::inflate, FragmentProgramsTabsBinding::inflate,
            FragmentTimetableBinding::inflate, FragmentVideosBinding::inflate, ItemArchiveProgramBinding::inflate,
            ItemArchiveSectionBinding::inflate, ItemArchiveVideoBinding::inflate, ItemDayBinding::inflate,
            ItemTimetableRowBinding::inflate, ListDividerBinding::inflate, PlayerActivityBinding::inflate
        ).forEach { assertNotNull(it(inflater).root) }
    }
}
