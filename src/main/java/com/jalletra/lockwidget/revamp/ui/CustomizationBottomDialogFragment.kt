/*
 * Bottom sheet for customizing the lock icon: taps on the preset views swap the icon's drawable,
 * and two color pickers supply a tint and a background that the host hands back through
 * setSelectedColor. All edits live only on the mainIcon view until update draws that view to a
 * bitmap. The bitmap then goes either to the floating service, which is stopped and started again,
 * or to the home-screen widget, depending on the service argument. showSheet is the only way to
 * create the sheet, so that argument is always set.
 */
package com.jalletra.lockwidget.revamp.ui

import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.drawToBitmap
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.jaredrummler.android.colorpicker.ColorPickerDialog
import com.jalletra.lockwidget.R
import com.jalletra.lockwidget.floatingservies.LockScreenWithFloatingService
import com.jalletra.lockwidget.revamp.utils.AnalyticsUtils
import com.jalletra.lockwidget.widget.LockScreenWidget
import jp.co.recruit_lifestyle.android.floatingview.FloatingViewManager

class CustomizationBottomDialogFragment : BottomSheetDialogFragment(),
    View.OnClickListener {

    // Kept in the arguments, so the fragment manager can rebuild the sheet after a rotation.
    val service: Boolean get() = requireArguments().getBoolean(ARG_SERVICE)

    /**
     * Set in onViewCreated, so before that setSelectedColor and onClick have nothing to change.
     */
    var mainIcon: ImageView? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.coustomization_dialog_layout, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mainIcon = view.findViewById(R.id.lockIcon)
        val defaultImage = view.findViewById<View>(R.id.defaultImage)
        val one = view.findViewById<View>(R.id.one)
        val two = view.findViewById<View>(R.id.two)
        val three = view.findViewById<View>(R.id.three)
        val fore = view.findViewById<View>(R.id.fore)
        val five = view.findViewById<View>(R.id.five)
        val six = view.findViewById<View>(R.id.six)
        val seven = view.findViewById<View>(R.id.seven)
        val foreGroundColor = view.findViewById<View>(R.id.foreGroundColor)
        val backGroundColor = view.findViewById<View>(R.id.backGroundColor)
        val update = view.findViewById<View>(R.id.update_action)
        val cancel = view.findViewById<View>(R.id.cancel_action)
        cancel.setOnClickListener {
            dismissAllowingStateLoss()
        }
        update.setOnClickListener {
            AnalyticsUtils.logEventToAnalytics(AnalyticsUtils.CUSTOMIZATION_UPDATED)
            mainIcon?.invalidate()
            // With no drawable nothing is sent, but the toast and dismissal below still happen. The
            // view is drawn, so the sent bitmap keeps the picked tint and background.
            mainIcon?.takeIf { it.drawable != null }?.drawToBitmap()?.let { bitmap ->
                if(service) {
                    // Restart the floating service so it picks up the new icon
                    activity?.let {
                        // The bitmap goes into the service's static field before the start intent,
                        // so the new run can read it. Stopping first means the start below begins
                        // a new run rather than reaching the old one.
                        LockScreenWithFloatingService.bitmap = bitmap
                        val i = Intent(it, LockScreenWithFloatingService::class.java)
                        it.stopService(i)
                        i.putExtra(
                            LockScreenWithFloatingService.EXTRA_CUTOUT_SAFE_AREA,
                            FloatingViewManager.findCutoutSafeArea(it)
                        )
                        ContextCompat.startForegroundService(it, i)
                    }
                } else {
                    // In widget mode the same rendered bitmap is handed to the widget instead of a
                    // service.
                    LockScreenWidget.updateWidget(requireContext(), bitmap)
                }
            }
            Toast.makeText(requireContext(), "Updated.", Toast.LENGTH_SHORT).show()
            dismissAllowingStateLoss()
        }
        defaultImage.setOnClickListener(this)
        one.setOnClickListener(this)
        two.setOnClickListener(this)
        three.setOnClickListener(this)
        fore.setOnClickListener(this)
        five.setOnClickListener(this)
        six.setOnClickListener(this)
        seven.setOnClickListener(this)
        // Dialog id 1 here and 2 below are the selectedType values setSelectedColor checks. The
        // picker is shown on the activity, so the chosen color arrives there and has to be passed
        // back with that id. Both pickers start at opaque black, and the alpha slider allows
        // translucent colors.
        foreGroundColor.setOnClickListener {
            ColorPickerDialog.newBuilder().setDialogType(ColorPickerDialog.TYPE_CUSTOM)
                .setAllowPresets(false).setColor(Color.BLACK).setDialogId(1).setShowAlphaSlider(true)
                .show(activity)
        }
        backGroundColor.setOnClickListener {
            ColorPickerDialog.newBuilder().setDialogType(ColorPickerDialog.TYPE_CUSTOM)
                .setAllowPresets(false).setColor(Color.BLACK).setDialogId(2).setShowAlphaSlider(true)
                .show(activity)
        }
    }

    /**
     * MULTIPLY scales each channel of the drawable by the chosen color, so white areas take the
     * color exactly and black areas stay black. For example, white (255,255,255) times (255,0,0)
     * gives red. Any type other than 1 or 2 is ignored.
     */
    fun setSelectedColor(selectedColor: Int, selectedType: Int) {
        if (selectedType == 1) {
            mainIcon?.setColorFilter(selectedColor, PorterDuff.Mode.MULTIPLY)
        } else if (selectedType == 2) {
            mainIcon?.setBackgroundColor(selectedColor)
        }
    }

    /**
     * The defaultImage view, any unlisted view and a null view all fall to R.drawable.lock.
     */
    override fun onClick(view: View?) {
        val resId = when (view?.id) {
            R.id.one -> R.drawable.ic_switch_gradiant
            R.id.two -> R.drawable.ic_switch_white
            R.id.three -> R.drawable.ic_switch_black
            R.id.fore -> R.drawable.ic_switch_blue
            R.id.five -> R.drawable.ic_switch_browen
            R.id.six -> R.drawable.ic_switch_green
            R.id.seven -> R.drawable.ic_switch_red
            else -> R.drawable.lock
        }
        mainIcon?.setImageResource(resId)
    }

    companion object {

        /**
         * Used as the fragment manager tag when the sheet is shown.
         */
        const val TAG = "customizationBottomDialogFragment"
        private const val ARG_SERVICE = "service"

        /**
         * Private, so every sheet is made through showSheet with its service flag in the
         * arguments.
         */
        private fun newInstance(service: Boolean) =
            CustomizationBottomDialogFragment().apply { arguments = bundleOf(ARG_SERVICE to service) }

        /**
         * show only commits a transaction, so the returned instance may not have its view or
         * mainIcon yet when this returns.
         */
        fun showSheet(fragmentManager: FragmentManager, service: Boolean): CustomizationBottomDialogFragment {
            return newInstance(service).apply {
                show(fragmentManager, TAG)
            }
        }
    }
}
