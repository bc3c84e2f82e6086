/*
 * Loads tutorial entries from the Realtime Database and lists them with ImagesRecyclerAdapter. The
 * node depends on the Android version: tutorial/new on P and above, tutorial/old below P. Each
 * node is read once, its child values are converted to strings in snapshot order and passed to
 * initRecycler. A banner ad is loaded in onCreate and destroyed in onDestroy.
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

class TutorialActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tutorial)
        initAd()

        // For example, API 28 reads tutorial/new and API 27 reads tutorial/old. The two branches
        // differ only in the path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val myDatabase = Firebase.database
            val reference = myDatabase.getReference("tutorial/new")
            // Single read: the callback comes later on the main thread, possibly after the user
            // has left the screen.
            reference.addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    val list = arrayListOf<String>()
                    for (dat in snapshot.children) {
                        // A null child value becomes the text "null" through string interpolation.
                        list.add("${dat.value}")
                    }
                    initRecycler(list)
                }

                // A cancelled read, such as one denied by database rules, leaves the RecyclerView
                // without an adapter.
                override fun onCancelled(error: DatabaseError) {
                }
            })
        } else {
            val myDatabase = Firebase.database
            val reference = myDatabase.getReference("tutorial/old")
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
     * Replaces any existing adapter with a new one over the given list; an empty list shows
     * nothing.
     */
    fun initRecycler(list:List<String>) {

        findViewById<RecyclerView?>(R.id.recycler_view)?.adapter = ImagesRecyclerAdapter(list)
    }

    /**
     * The banner set up in initAd is released here on every teardown.
     */
    override fun onDestroy() {
        super.onDestroy()
        destroyAd()
    }

    private fun destroyAd() {
        findViewById<MoPubView>(R.id.adview)?.destroy()
    }

    private fun initAd() {
        findViewById<MoPubView>(R.id.adview)?.setAdUnitId("YOUR_TUTORIAL_BANNER_AD_UNIT_ID")
        findViewById<MoPubView>(R.id.adview)?.loadAd()

    }
}
