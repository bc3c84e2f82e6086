/*
 * Stand-in for the Firebase Realtime Database, a hosted service: a small working replacement that
 * serves the JSON tree in firebase-database.json on the class path (stubs/ holds the app's copy),
 * walks the path that getReference names, and hands that node's children, in key order, to the
 * listener on the main thread.
 */
package com.google.firebase.database

import android.os.Handler
import android.os.Looper
import org.json.JSONObject
import org.json.JSONTokener

object FirebaseDatabase {
    private const val DATA_FILE = "firebase-database.json"

    fun getReference(path: String) = DatabaseReference(path)

    internal fun read(path: String): Any? {
        val text = javaClass.classLoader?.getResourceAsStream(DATA_FILE)?.use { it.reader().readText() }
            ?: return null
        return path.split('/').filter { it.isNotEmpty() }
            .fold(JSONTokener(text).nextValue()) { node, key -> (node as? JSONObject)?.opt(key) }
    }
}

class DatabaseReference internal constructor(private val path: String) {
    fun addListenerForSingleValueEvent(listener: ValueEventListener) {
        val snapshot = DataSnapshot(FirebaseDatabase.read(path))
        Handler(Looper.getMainLooper()).post { listener.onDataChange(snapshot) }
    }
}

class DataSnapshot internal constructor(val value: Any?) {
    /** The database's order: integer keys by value first, then the other keys as strings. */
    val children: Iterable<DataSnapshot>
        get() {
            val json = value as? JSONObject ?: return emptyList()
            return json.keys().asSequence().toList()
                .sortedWith(compareBy<String>({ it.toLongOrNull() == null }, { it.toLongOrNull() }, { it }))
                .map { DataSnapshot(json.get(it)) }
        }
}

class DatabaseError

interface ValueEventListener {
    fun onDataChange(snapshot: DataSnapshot)

    fun onCancelled(error: DatabaseError)
}
