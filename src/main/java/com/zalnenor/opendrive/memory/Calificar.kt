package com.zalnenor.opendrive.memory

import android.content.Context
import android.content.SharedPreferences
import com.zalnenor.opendrive.events.EventRateMe
import com.zalnenor.opendrive.util.App
import com.zalnenor.opendrive.util.NetworkUtils
import timber.log.Timber

class Calificar(context: Context) {
    // Everything is initialized in constructor
    private val prefs: SharedPreferences

    fun setDontShowAgain(dontShowAgain: Boolean) {
        prefs.edit().putBoolean(KEY_DONT_SHOW_AGAIN, dontShowAgain).commit()
    }

    fun getDontShowAgain(): Boolean {
        return prefs.getBoolean(KEY_DONT_SHOW_AGAIN, false)
    }

    /**
     * Checks if rate dialog should be shown or not
     *
     * @return true if it should be shown or false if not
     */
    private fun checkRateTime(): Boolean {
        // Check the network
        if (!NetworkUtils.isNetworkAvailable()) {
            return false
        }

        // The user asked not to be prompted again
        if (prefs.getBoolean(KEY_DONT_SHOW_AGAIN, false)) {
            Timber.d("Dont show again set")
            return false
        }
        val launchCount = prefs.getInt(KEY_TOTAL_LAUNCH_COUNT, 0)
        val activityCount = prefs.getInt(KEY_TOTAL_ACTIVITY_COUNT, 0)
        Timber.d("totalLaunchCount: $launchCount - totalActivityCount: $activityCount")
        // True only after at least 10 launches and when the activity count is a nonzero multiple
        // of 50, so with enough launches the prompt fires at activity 50, 100, 150 and so on.
        return launchCount >= DEFAULT_LAUNCH_THRESHOLD && (activityCount > 1) && (activityCount %
                DEFAULT_ACTIVITY_THRESHOLD == 0)
    }

    /**
     * Increase the launch counter and check if it should be shown or not
     */
    fun increaseLaunchCount() {

        // Check the network
        if (NetworkUtils.isNetworkAvailable()) {
            // Get total launch count from preferences
            val totalLaunchCount = prefs.getInt(KEY_TOTAL_LAUNCH_COUNT, 0)
            // Launches are counted only while the network is available.
            val updatedTotalLaunchCount = totalLaunchCount + 1
            prefs.edit().putInt(KEY_TOTAL_LAUNCH_COUNT, updatedTotalLaunchCount).commit()
        }
        if (checkRateTime()) {
            App.eventBus.post(EventRateMe())
        }
    }

    /**
     * Increase the activity counter and check if it should be shown or not
     */
    fun increaseActivityCount() {
        // Once the user opts out, the activity counter stops growing.
        if (prefs.getBoolean(KEY_DONT_SHOW_AGAIN, false)) {
            return
        }

        // Get total activity count from preferences
        val totalActivityCount = prefs.getInt(KEY_TOTAL_ACTIVITY_COUNT, 0)
        val updatedTotalActivityCount = totalActivityCount + 1
        // apply() writes to disk later, but the in-memory value changes at once, so
        // checkRateTime() below already sees the new count.
        prefs.edit().putInt(KEY_TOTAL_ACTIVITY_COUNT, updatedTotalActivityCount).apply()
        if (checkRateTime()) {
            App.eventBus.post(EventRateMe())
        }
    }

    fun resetLaunchCounter() {
        val editor = prefs.edit()
        // Both counters go to zero in one commit, so the 50-activity cycle starts again after 10
        // new launches.
        editor.putInt(KEY_TOTAL_LAUNCH_COUNT, 0)
        editor.putInt(KEY_TOTAL_ACTIVITY_COUNT, 0)
        editor.commit()
    }

    companion object {
        private const val CALIFICAR = "calificar"
        private const val KEY_TOTAL_LAUNCH_COUNT = "KEY_TOTAL_LAUNCH_COUNT"
        private const val KEY_TOTAL_ACTIVITY_COUNT = "KEY_TOTAL_ACTIVITY_COUNT"
        private const val KEY_DONT_SHOW_AGAIN = "KEY_DONT_SHOW_AGAIN"

        // Default threshold values
        private const val DEFAULT_LAUNCH_THRESHOLD = 10
        private const val DEFAULT_ACTIVITY_THRESHOLD = 50
    }

    init {
        prefs = context.getSharedPreferences(CALIFICAR, Context.MODE_PRIVATE)
    }
}
