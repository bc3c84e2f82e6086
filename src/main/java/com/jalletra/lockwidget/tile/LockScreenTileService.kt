/*
 * Quick Settings tile that locks the screen on tap through Utils.lock. Each time it starts
 * listening, it shows active or inactive depending on whether the lock mechanism is enabled.
 */
package com.jalletra.lockwidget.tile

import android.service.quicksettings.Tile
import android.service.quicksettings.TileService
import com.jalletra.lockwidget.revamp.utils.Utils
import com.jalletra.lockwidget.revamp.utils.UtilsManager

class LockScreenTileService : TileService() {

    override fun onClick() {
        super.onClick()
        Utils.lock(this)
    }

    override fun onStartListening() {
        super.onStartListening()
        val qTile = qsTile
        if (UtilsManager.isServiceEnabled(this)) {
            qTile.state = Tile.STATE_ACTIVE
        } else {
            qTile.state = Tile.STATE_INACTIVE
        }
        qTile.updateTile()
    }

}
