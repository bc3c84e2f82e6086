/*
 * Stand-in for Firebase's Kotlin entry point (Firebase's hosted services can't be had here):
 * the object that the analytics and database stand-ins hang off.
 */
package com.google.firebase.ktx

object Firebase
