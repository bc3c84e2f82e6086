/*
 * Robolectric tests for the quick-settings tile, the tile help and tutorial screens and the
 * shortcut screen. Each test builds its activity or service fresh and reads results through
 * helpers inherited from AppTest. The tile test runs the same listen-and-click steps twice, before
 * and after turnServiceOn, because the tile's state and what its click does change with that
 * service. The list tests go through entries, which reads what a screen's recycler shows.
 */
package com.jalletra.lockwidget

import android.app.Activity
import android.provider.Settings
import android.service.quicksettings.Tile
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalletra.lockwidget.revamp.ImagesRecyclerAdapter
import com.jalletra.lockwidget.revamp.activities.ShortcutActivity
import com.jalletra.lockwidget.revamp.activities.TileActivity
import com.jalletra.lockwidget.revamp.activities.TileHelpActivity
import com.jalletra.lockwidget.revamp.activities.TutorialActivity
import com.jalletra.lockwidget.tile.LockScreenTileService
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

class TileAndListsTest : AppTest() {

    /**
     * Returns the URIs the screen's ImagesRecyclerAdapter holds. idle() runs first because the
     * list can be filled by a callback posted to the main thread, which has not run when setup()
     * returns.
     */
    private fun entries(activity: Class<out Activity>): List<String> {
        val screen = Robolectric.buildActivity(activity).setup().get()
        idle()
        val list = screen.findViewById<RecyclerView>(R.id.recycler_view)
        assert(list.height > 0)
        return (list.adapter as ImagesRecyclerAdapter).list
    }

    private fun image(name: String) = "android.resource://com.jalletra.lockwidget/drawable/$name"

    @Test
    fun tileShowsServiceStateAndLocksOnClick() {
        val tile = Robolectric.buildService(LockScreenTileService::class.java).create().get()
        // With the service off, the tile reads inactive and a click opens the accessibility
        // settings instead of locking.
        tile.onStartListening()
        assertEquals(Tile.STATE_INACTIVE, tile.qsTile.state)
        tile.onClick()
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, nextStartedActivity().action)

        val lockService = turnServiceOn()
        // onStartListening is called again so that the tile reads the service state anew after
        // turnServiceOn.
        tile.onStartListening()
        assertEquals(Tile.STATE_ACTIVE, tile.qsTile.state)
        tile.onClick()
        assertEquals(lockScreen, lockActions(lockService))
    }

    @Test
    fun tileScreenOpensTileHelp() {
        Robolectric.buildActivity(TileActivity::class.java).setup().get().findViewById<Button>(R.id.addTileBtn).performClick()
        assertEquals(TileHelpActivity::class.java.name, nextStartedActivity().component?.className)
    }

    @Test
    fun tutorialListsItsVersionsEntriesInKeyOrder() {
        assertEquals(listOf(image("lock"), image("ic_switch_blue"), image("ic_switch_red")), entries(TutorialActivity::class.java))
        // setSdk comes before entries builds the activity, so the same screen runs under SDK 27
        // and is expected to list a different, single entry.
        setSdk(27)
        assertEquals(listOf(image("ic_switch_green")), entries(TutorialActivity::class.java))
    }

    @Test
    fun missingPathGivesEmptyList() {
        assertEquals(emptyList<String>(), entries(TileHelpActivity::class.java))
    }

    @Test
    fun shortcutScreenShowsItsLayout() {
        val screen = Robolectric.buildActivity(ShortcutActivity::class.java).setup().get()
        // The first child of the content root is expected to be a TextView holding the shortcut
        // text.
        val content = screen.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as TextView
        assertEquals(screen.getString(R.string.shortcut_text), content.text)
    }
}
