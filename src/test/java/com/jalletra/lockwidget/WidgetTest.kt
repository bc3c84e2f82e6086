/*
 * Robolectric tests for the home-screen widget and its customisation sheet. The add button on
 * WidgetActivity either pins a widget or opens help, depending on launcher support and SDK. A tap
 * on a placed widget locks, and the sheet opened from WidgetActivity or FloatingButtonActivity
 * sends the chosen icon and colours to the widget or the floating service. Widgets are created
 * through ShadowAppWidgetManager, and results are checked by comparing bitmaps with Bitmap.sameAs.
 */
package com.jalletra.lockwidget

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.Button
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import com.jalletra.lockwidget.floatingservies.LockScreenWithFloatingService
import com.jalletra.lockwidget.revamp.activities.FloatingButtonActivity
import com.jalletra.lockwidget.revamp.activities.WidgetActivity
import com.jalletra.lockwidget.revamp.activities.WidgetHelpActivity
import com.jalletra.lockwidget.revamp.ui.CustomizationBottomDialogFragment
import com.jalletra.lockwidget.widget.LockScreenWidget
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@GraphicsMode(GraphicsMode.Mode.NATIVE) // the sent icon is checked pixel by pixel
class WidgetTest : AppTest() {

    private val widgets get() = AppWidgetManager.getInstance(app)

    private fun openScreen(): WidgetActivity = Robolectric.buildActivity(WidgetActivity::class.java).setup().get()

    /**
     * Returns the new widget id; the shadow inflates the given layout for it and calls the
     * provider's onUpdate, so the widget holds the provider's first RemoteViews.
     */
    private fun placeWidget() = shadowOf(widgets).createWidget(LockScreenWidget::class.java, R.layout.lock_screen_widget)

    /**
     * Expects the widget's root view, as the shadow last built it from the RemoteViews, to be an
     * ImageView showing a bitmap.
     */
    private fun widgetBitmap(id: Int) = ((shadowOf(widgets).getViewFor(id) as ImageView).drawable as BitmapDrawable).bitmap

    private fun drawable(id: Int): Bitmap = BitmapFactory.decodeResource(app.resources, id)

    private fun openSheet(activity: FragmentActivity): CustomizationBottomDialogFragment {
        activity.findViewById<Button>(R.id.widgetCustomization).performClick()
        idle()
        // idle() lets the dialog's fragment transaction commit first; before that,
        // findFragmentByTag returns null and the cast fails.
        return activity.supportFragmentManager.findFragmentByTag(CustomizationBottomDialogFragment.TAG) as CustomizationBottomDialogFragment
    }

    /**
     * Runs pending main-looper work after the click, so the sheet's response, such as dismissing
     * itself or updating the widget, has happened before the test checks it.
     */
    private fun CustomizationBottomDialogFragment.click(id: Int) {
        requireView().findViewById<View>(id).performClick()
        idle()
    }

    @Test
    fun addWidgetPinsWhereLauncherCanElseOpensHelp() {
        // With pinning supported, one click leaves exactly one LockScreenWidget id registered.
        shadowOf(widgets).setRequestPinAppWidgetSupported(true)
        openScreen().findViewById<Button>(R.id.addWidgetBtn).performClick()
        assertEquals(1, widgets.getAppWidgetIds(ComponentName(app, LockScreenWidget::class.java)).size)

        shadowOf(widgets).setRequestPinAppWidgetSupported(false)
        val screen = openScreen()
        screen.findViewById<Button>(R.id.addWidgetBtn).performClick()
        assertEquals(WidgetHelpActivity::class.java.name, nextStartedActivity().component?.className)
        // Unlike the SDK 27 case below, the screen stays open after sending the user to help.
        assertFalse(screen.isFinishing)
    }

    @Test
    fun addWidgetBelowAndroid9OpensHelpAndFinishes() {
        setSdk(27)
        val screen = openScreen()
        screen.findViewById<Button>(R.id.addWidgetBtn).performClick()
        assertEquals(WidgetHelpActivity::class.java.name, nextStartedActivity().component?.className)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun tapOnPlacedWidgetLocks() {
        val lockService = turnServiceOn()
        // The click goes to the view built from the provider's RemoteViews, so it fires the click
        // intent the provider set; idle() lets the resulting lock action run.
        shadowOf(widgets).getViewFor(placeWidget()).performClick()
        idle()
        assertEquals(lockScreen, lockActions(lockService))
    }

    @Test
    fun sheetPicksIconColoursItAndUpdatesWidget() {
        val widget = placeWidget()
        val screen = openScreen()
        val sheet = openSheet(screen)
        // R.id.two is expected to put the white switch icon in the preview.
        sheet.click(R.id.two)
        val preview = sheet.mainIcon!!
        assertTrue(drawable(R.drawable.ic_switch_white).sameAs((preview.drawable as BitmapDrawable).bitmap))

        // Colour slot 1 tints the icon through a MULTIPLY filter, and slot 2 sets a plain
        // background colour behind it.
        screen.onColorSelected(1, Color.RED)
        assertEquals(PorterDuffColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY), preview.colorFilter)
        screen.onColorSelected(2, Color.BLUE)
        assertEquals(Color.BLUE, (preview.background as ColorDrawable).color)

        sheet.click(R.id.update_action)
        // The sent bitmap must carry both choices: pixel (0, 0) is the background and the centre
        // pixel is the tinted icon. Red multiplied onto white stays red, so a white icon tinted
        // red reads Color.RED.
        val sent = widgetBitmap(widget)
        assertEquals(Color.BLUE, sent.getPixel(0, 0))
        assertEquals(Color.RED, sent.getPixel(sent.width / 2, sent.height / 2))
        // Updating also dismisses the sheet.
        assertFalse(sheet.isAdded)
    }

    @Test
    fun sheetCancelClosesWithoutUpdate() {
        val widget = placeWidget()
        val sheet = openSheet(openScreen())
        sheet.click(R.id.three)
        sheet.click(R.id.cancel_action)
        // The widget still shows the lock drawable, so choosing R.id.three and then cancelling
        // sent nothing.
        assertTrue(drawable(R.drawable.lock).sameAs(widgetBitmap(widget)))
        assertFalse(sheet.isAdded)
    }

    @Test
    fun sheetOpenThroughRotationStillRestartsService() {
        val screen = Robolectric.buildActivity(FloatingButtonActivity::class.java).setup()
        openSheet(screen.get())
        // recreate destroys and rebuilds the activity, so the sheet found afterwards is the
        // fragment restored onto the new activity; its update must still reach the floating
        // service.
        screen.recreate()
        idle()
        val sheet = screen.get().supportFragmentManager.findFragmentByTag(CustomizationBottomDialogFragment.TAG) as CustomizationBottomDialogFragment
        sheet.click(R.id.update_action)
        assertEquals(LockScreenWithFloatingService::class.java.name, nextStartedService().component?.className)
    }

    @Test
    fun sheetFromFloatingButtonRestartsServiceWithNewIcon() {
        val sheet = openSheet(Robolectric.buildActivity(FloatingButtonActivity::class.java).setup().get())
        sheet.click(R.id.one)
        sheet.click(R.id.update_action)

        val icon = drawable(R.drawable.ic_switch_gradiant)
        // The new icon is handed over through LockScreenWithFloatingService.bitmap, a value that
        // lives outside any service instance, so it survives the stop and restart.
        assertTrue(icon.sameAs(LockScreenWithFloatingService.bitmap))
        // The update stops the floating service and then starts it again, so the service picks up
        // the icon when it starts.
        assertEquals(LockScreenWithFloatingService::class.java.name, shadowOf(app).nextStoppedService.component?.className)
        // Robolectric does not run started services on its own, so the test builds one from the
        // captured intent and calls onStartCommand to get its overlay.
        Robolectric.buildService(LockScreenWithFloatingService::class.java, nextStartedService()).create().startCommand(0, 1)
        // single() fails unless exactly one overlay window is shown.
        val image = overlays().single().findViewById<ImageView>(R.id.floating_image)
        assertTrue(icon.sameAs((image.drawable as BitmapDrawable).bitmap))
    }
}
