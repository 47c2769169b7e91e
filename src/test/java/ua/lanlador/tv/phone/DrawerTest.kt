package ua.lanlador.tv.phone

import android.os.Looper
import android.view.View
import com.mikepenz.materialdrawer.widget.MaterialDrawerSliderView
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import ua.lanlador.tv.AppTest
import ua.lanlador.tv.core.R
import ua.lanlador.tv.core.ui.mobile.activity.BaseActivity

/** Tests that start BaseActivity and move through its drawer. */
abstract class DrawerTest : AppTest() {

    /** Starts BaseActivity and picks a drawer item: 1 recent videos, 3 video archive. */
    fun openDrawerItem(id: Long): ActivityController<BaseActivity> =
        Robolectric.buildActivity(BaseActivity::class.java).setup().also {
            // With the second argument true, the selection acts like a tap and the item's fragment
            // is shown.
            it.get().findViewById<MaterialDrawerSliderView>(R.id.slider).setSelection(id, true)
            // The fragment transaction must run before callers look for the fragment in the
            // container.
            shadowOf(Looper.getMainLooper()).idle()
        }

    /** A view of the fragment now in the activity's container. */
    fun <T : View> ActivityController<BaseActivity>.find(id: Int): T =
        get().supportFragmentManager.findFragmentById(R.id.container)!!.requireView().findViewById(id)
}
