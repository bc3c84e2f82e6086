/*
 * Loads widget help entries from the Realtime Database and shows them through
 * ImagesRecyclerAdapter. The node is chosen by Android version: widget/new on P and above,
 * widget/old below P. Each read happens once, turns child values into strings in snapshot order
 * and passes them to initRecycler. A banner ad is loaded in onCreate and destroyed in onDestroy.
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

class WidgetHelpActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_widget_help)
        initAd()
        // For example, API 29 reads widget/new and API 26 reads widget/old. Both branches differ
        // only in the path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val myDatabase = Firebase.database
            val reference = myDatabase.getReference("widget/new")
            // The listener fires once and is then removed, so edits to the node made later are not
            // reflected.
            reference.addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    val list = arrayListOf<String>()
                    for (dat in snapshot.children) {
                        // Interpolation turns a null child value into the text "null".
                        list.add("${dat.value}")
                    }
                    initRecycler(list)
                }

                // When the read is cancelled, initRecycler is not called and the list stays
                // without an adapter.
                override fun onCancelled(error: DatabaseError) {
                }
            })

        } else {
            val myDatabase = Firebase.database
            val reference = myDatabase.getReference("widget/old")
            reference.addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    val list = arrayListOf<String>()
                    for (dat in snapshot.children) {
                        list.add("${dat.value}")
                    }
                    initRecycler(list)
                }

                override fun onCancelled(error: DatabaseError) {
                }
            })
        }
    }



   /**
    * Replaces any existing adapter with a new one; an empty list gives an empty view.
    */
   fun initRecycler(list:List<String>) {

        findViewById<RecyclerView>(R.id.recycler_view)?.adapter = ImagesRecyclerAdapter(list)
    }

    private fun initAd() {
        findViewById<MoPubView?>(R.id.adview)?.setAdUnitId("YOUR_WIDGET_HELP_BANNER_AD_UNIT_ID")
        findViewById<MoPubView?>(R.id.adview)?.loadAd()

    }

    /**
     * Each teardown releases the banner loaded in initAd.
     */
    override fun onDestroy() {
        super.onDestroy()
        destroyAd()
    }

    private fun destroyAd() {
        findViewById<MoPubView>(R.id.adview)?.destroy()
    }
}
