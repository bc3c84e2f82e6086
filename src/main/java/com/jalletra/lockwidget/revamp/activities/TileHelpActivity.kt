/*
 * Reads the children of the Realtime Database node "tile" once and lists their values as strings
 * in a RecyclerView through ImagesRecyclerAdapter. A banner ad is loaded in onCreate and destroyed
 * in onDestroy.
 */
package com.jalletra.lockwidget.revamp.activities

import android.os.Build
import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase
import com.mopub.mobileads.MoPubView
import com.jalletra.lockwidget.R
import com.jalletra.lockwidget.revamp.BaseActivity
import com.jalletra.lockwidget.revamp.ImagesRecyclerAdapter

class TileHelpActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tile_help_activity)
        initAd()
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // finish() only schedules the close; onCreate keeps running, so the database read
            // below is still started.
            finish()
        }
        val myDatabase = Firebase.database
        val reference = myDatabase.getReference("tile")
        // One-shot read: the listener is removed after the first result, so later changes to the
        // node do not update the list.
        reference.addListenerForSingleValueEvent(object : ValueEventListener{
            override fun onDataChange(snapshot: DataSnapshot) {
                val list = arrayListOf<String>()
                for(dat in snapshot.children) {
                    // String interpolation turns each child value into text, and a null value
                    // becomes the text "null".
                    list.add("${dat.value}")
                }
                initRecycler(list)
            }

            // On a cancelled read, initRecycler is never called and the RecyclerView keeps no
            // adapter.
            override fun onCancelled(error: DatabaseError) {
            }
        })
    }

    private fun initAd() {
        findViewById<MoPubView>(R.id.adview)?.setAdUnitId("YOUR_TILE_HELP_BANNER_AD_UNIT_ID")
        findViewById<MoPubView>(R.id.adview)?.loadAd()
    }


    /**
     * Builds a new adapter on each call; an empty list gives an empty view.
     */
    fun initRecycler(list:List<String>) {

        findViewById<RecyclerView>(R.id.recycler_view)?.adapter = ImagesRecyclerAdapter(list)
    }

    override fun onDestroy() {
        super.onDestroy()
        destroyAd()
    }

    private fun destroyAd() {
        findViewById<MoPubView>(R.id.adview)?.destroy()
    }
}
