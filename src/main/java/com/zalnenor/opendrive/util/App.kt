/*
 * Application subclass that sets up process-wide singletons at startup and offers helpers that
 * screens call. onCreate stores the instance, then sets up logging, analytics and font
 * interception, and builds the shared EventBus. It then creates Prefs, FileHelper and Calificar
 * before the review request starts, because that request's callback writes to calificar. Screen
 * changes and progress indicators are never touched directly: each helper posts an event object to
 * the shared bus for its subscribers. Backup jobs go through WorkManager, and periodic work is
 * keyed by the worker class name so starting and cancelling address the same job.
 */
package com.zalnenor.opendrive.util

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle

import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager

import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.zalnenor.opendrive.R
import com.zalnenor.opendrive.SplashActivity
import com.zalnenor.opendrive.events.EventEntryProgress
import com.zalnenor.opendrive.events.EventGalleryProgress
import com.zalnenor.opendrive.events.EventMainProgress
import com.zalnenor.opendrive.events.EventPreviewProgress
import com.zalnenor.opendrive.events.EventReplaceEntryFragment
import com.zalnenor.opendrive.events.EventReplaceMainFragment
import com.zalnenor.opendrive.events.EventSettingsProgress
import com.zalnenor.opendrive.events.EventToggleProgressVisibility
import com.zalnenor.opendrive.memory.Calificar
import com.zalnenor.opendrive.memory.Prefs
import com.zalnenor.opendrive.network.FolderBackupWorker
import com.zalnenor.opendrive.util.files.FileHelper

import io.github.inflationx.calligraphy3.CalligraphyConfig
import io.github.inflationx.calligraphy3.CalligraphyInterceptor
import io.github.inflationx.viewpump.ViewPump

import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference

import kotlin.system.exitProcess

import org.greenrobot.eventbus.EventBus

import timber.log.Timber

class App : MultiDexApplication() {

    /**
     * Null until rateManagerInitialization runs in onCreate, which is why every use goes through a
     * safe call.
     */
    private var reviewManager: ReviewManager? = null
    /**
     * Written by the review-request completion listener and read by rateMe. Null means no
     * ReviewInfo has arrived yet, or the request failed.
     */
    private val reviewInfo = AtomicReference<ReviewInfo?>(null)

    companion object {

        // Assigned first thing in onCreate. Reading it earlier throws
        // UninitializedPropertyAccessException.
        lateinit var instance: App

        // The lock covers only this read, not the assignment in onCreate.
        @JvmStatic
        @Synchronized
        fun get() = instance

        const val isDevMode = false

        // These three are assigned in onCreate. Any access before that throws
        // UninitializedPropertyAccessException.
        lateinit var eventBus: EventBus
        lateinit var prefs: Prefs
        lateinit var calificar: Calificar
    }

    override fun onCreate() {
        super.onCreate()
        // Set before the other setup steps so anything they call can already reach App.get().
        instance = this
        MultiDex.install(this)
        // Only ReleaseTree is planted, so every Timber call in this class produces no output.
        Timber.plant(ReleaseTree())

        // Initialize Firebase Analytics and Crashlytics
        initializeAnalytics()

        FileTypeUtil.initialize(this)

        // Inflated views get the font named by R.string.font_default unless their fontPath
        // attribute names another.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(CalligraphyInterceptor(
                        CalligraphyConfig.Builder()
                                .setDefaultFontPath(getString(R.string.font_default))
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build())

        // Posting with no subscriber is dropped silently. A subscriber that throws is neither
        // rethrown nor reported as a SubscriberExceptionEvent.
        eventBus = EventBus.builder()
                .sendNoSubscriberEvent(false)
                .throwSubscriberException(false)
                .sendSubscriberExceptionEvent(false)
                .build()

        prefs = Prefs(this)
        FileHelper.with(this)
        // Must exist before rateManagerInitialization, whose completion listener calls
        // calificar.setDontShowAgain.
        calificar = Calificar(this)

        rateManagerInitialization()
    }

    private fun initializeAnalytics() {
        // Enable Firebase Analytics
        FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(true)
        
        // Enable Crashlytics
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
    }

    /**
     * Only posts the event to the shared bus; whichever subscriber receives it performs the
     * replacement.
     */
    fun goToScreen(eventReplaceEntryFragment: EventReplaceEntryFragment?) {
        eventBus.post(eventReplaceEntryFragment)
    }

    fun goToScreen(eventReplaceMainFragment: EventReplaceMainFragment?) {
        eventBus.post(eventReplaceMainFragment)
    }

    /**
     * Does the same as the EventReplaceMainFragment overload of goToScreen.
     */
    fun changeScreen(event: EventReplaceMainFragment?) {
        eventBus.post(event)
    }

    /**
     * Posts a visibility event for subscribers to apply; nothing is changed here directly.
     */
    fun toggleMainProgressBar(enable: Boolean) {
        eventBus.post(EventToggleProgressVisibility.newBuilder()
                .withVisible(enable)
                .build())
    }

    /**
     * The activity serves only as the Intent's context. NEW_TASK plus CLEAR_TASK starts
     * SplashActivity as a fresh task, and exitProcess(0) then ends this process after the start
     * has been requested.
     */
    fun restartApplication(activity: Activity?) {
        val intent = Intent(activity, SplashActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
        exitProcess(0)
    }

    /**
     * Prefs are cleared before the restart, so the new process starts from the cleared data.
     */
    fun clearDataAndRestartApplication() {
        prefs.clearData()
        val intent = Intent(applicationContext, SplashActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
        exitProcess(0)
    }

    /**
     * One type can show several indicators. For example, PREVIEW shows the preview, settings and
     * gallery indicators, and SETTINGS shows settings and gallery. A value matching no branch
     * posts nothing.
     */
    fun showProgress(progressType: Int) {
        when (progressType) {
            Progress.ENTRY -> eventBus.post(
                    EventEntryProgress.newBuilder()
                            .withVisible(true)
                            .build()
            )
            Progress.MAIN -> eventBus.post(
                    EventMainProgress.newBuilder()
                            .withVisible(true)
                            .build()
            )
            Progress.PREVIEW -> {
                eventBus.post(
                        EventPreviewProgress.newBuilder()
                                .withEnable(true)
                                .build()
                )
                eventBus.post(
                        EventSettingsProgress.newBuilder()
                                .withVisible(true)
                                .build()
                )
                eventBus.post(
                        EventGalleryProgress.newBuilder()
                                .withVisible(true)
                                .build()
                )
            }
            Progress.GALLERY -> eventBus.post(
                    EventGalleryProgress.newBuilder()
                            .withVisible(true)
                            .build()
            )
            Progress.SETTINGS -> {
                eventBus.post(
                        EventSettingsProgress.newBuilder()
                                .withVisible(true)
                                .build()
                )
                eventBus.post(
                        EventGalleryProgress.newBuilder()
                                .withVisible(true)
                                .build()
                )
            }
        }
    }

    /**
     * PREVIEW hides the preview and settings indicators, GALLERY hides gallery, and SETTINGS hides
     * settings and gallery. A value matching no branch posts nothing.
     */
    fun hideProgress(progressType: Int) {
        when (progressType) {
            Progress.ENTRY -> eventBus.post(
                    EventEntryProgress.newBuilder()
                            .withVisible(false)
                            .build()
            )
            Progress.MAIN -> eventBus.post(
                    EventMainProgress.newBuilder()
                            .withVisible(false)
                            .build()
            )
            Progress.PREVIEW -> {
                eventBus.post(
                        EventPreviewProgress.newBuilder()
                                .withEnable(false)
                                .build()
                )
                eventBus.post(
                        EventSettingsProgress.newBuilder()
                                .withVisible(false)
                                .build()
                )
            }
            Progress.GALLERY -> eventBus.post(
                    EventGalleryProgress.newBuilder()
                            .withVisible(false)
                            .build()
            )
            Progress.SETTINGS -> {
                eventBus.post(
                        EventSettingsProgress.newBuilder()
                                .withVisible(false)
                                .build()
                )
                eventBus.post(
                        EventGalleryProgress.newBuilder()
                                .withVisible(false)
                                .build()
                )
            }
        }
    }

    /**
     * Overrides log with an empty body, so any message, tag or throwable passed in is discarded.
     */
    private class ReleaseTree : Timber.Tree() {
        override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
            // Log nothing
        }
    }

    /**
     * The !! throws NullPointerException when eventName is null. The bundle may be null and is
     * passed through unchanged.
     */
    fun logCustomFirebaseEvent(eventName: String?, bundle: Bundle?){
        val firebaseAnalytics = FirebaseAnalytics.getInstance(this)


        firebaseAnalytics.logEvent(eventName!!, bundle)
    }

    private fun rateManagerInitialization() {
        reviewManager = ReviewManagerFactory.create(applicationContext)

        // The result arrives asynchronously. Until it does, reviewInfo stays null and rateMe only
        // logs. If the request fails, the prompt is suppressed until a later start's request
        // succeeds.
        reviewManager?.requestReviewFlow()?.addOnCompleteListener { request ->
            if (request.isSuccessful) {
                Timber.d("Rate me successful! ${request.isComplete}")
                reviewInfo.set(request.result)
                // A successful request re-enables the rating prompt flag, even if an earlier run
                // had set it.
                calificar.setDontShowAgain(false)
            } else {
                Timber.d(request.exception, "Rate me error occurred!")
                // A failed request sets the flag to suppress the prompt.
                calificar.setDontShowAgain(true)
            }
        }
    }

    /**
     * Needs a ReviewInfo from the startup request. The complete listener fires whether the flow
     * succeeded or failed, and in both cases it sets the don't-show-again flag.
     */
    fun rateMe(activity: Activity) {
        if (reviewInfo.get() != null) {
            reviewManager?.launchReviewFlow(activity, reviewInfo.get()!!)
                    ?.addOnCompleteListener { _ ->
                        Timber.d("Rate me finished!")
                        calificar.setDontShowAgain(true)
                    }
        } else {
            Timber.d("Cannot rate, initialization failed!")
        }
    }

    fun startBackupWork() {
        Timber.d("Starting backup work")

        // With mobile backup enabled, any connection satisfies the constraint; otherwise the job
        // waits for an unmetered network.
        val constraints = Constraints.Builder()
                .setRequiredNetworkType(if(prefs.getMobileNetworkBackup()) NetworkType.CONNECTED else NetworkType.UNMETERED)
                .build()
        // The job starts about 4 seconds after its constraints are met. Plain enqueue is used, so
        // each call adds another independent request.
        val backupWorkRequest = OneTimeWorkRequest.Builder(FolderBackupWorker::class.java)
                .setInitialDelay(4, TimeUnit.SECONDS)
                .setConstraints(constraints)
                .build()
        WorkManager.getInstance(applicationContext).enqueue(backupWorkRequest)
    }

    fun startPeriodicBackupWork() {
        Timber.d("Setting periodic backup work")

        // Besides the network rule, the job waits until the battery is not low.
        val constraintsBuilder = Constraints.Builder()
                .setRequiresBatteryNotLow(true)
                .setRequiredNetworkType(if(prefs.getMobileNetworkBackup()) NetworkType.CONNECTED else NetworkType.UNMETERED)

        // The device-idle constraint only exists from API 23, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            constraintsBuilder.setRequiresDeviceIdle(true)
        }

        // The repeat interval is 12 hours with a 6-hour flex, so each run falls within the last 6
        // hours of its 12-hour period.
        val request = PeriodicWorkRequest.Builder(
                FolderBackupWorker::class.java,
                12,
                TimeUnit.HOURS,
                6,
                TimeUnit.HOURS)
                .setConstraints(constraintsBuilder.build())
                .build()

        // UPDATE changes the spec of an existing job with the same name instead of adding a second
        // one. Calling this again after the mobile-network preference changes therefore applies
        // the new constraints.
        WorkManager.getInstance(applicationContext).enqueueUniquePeriodicWork(
                FolderBackupWorker::class.java.name,
                ExistingPeriodicWorkPolicy.UPDATE,
                request)

    }

    fun cancelPeriodicBackupWork() {
        // Uses the same unique name as startPeriodicBackupWork. One-time requests from
        // startBackupWork are not affected.
        WorkManager.getInstance(applicationContext).cancelUniqueWork(FolderBackupWorker::class.java.name)
    }
}
