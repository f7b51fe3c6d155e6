/*
 * Runs uploads as a WorkManager coroutine worker, sending the file URIs queued in preferences to a
 * folder one file at a time while a foreground notification shows the progress. doWork reads the
 * folder and flags from the input data and takes the first non-empty queue (plain filenames, then
 * photos, then documents). initUploadData packs that queue into an Intent, and doWork then polls
 * loop until the shared uploading flag goes false. startUpload starts one file through a
 * ChunkedUploadManager that reports back to this worker's callbacks. Those callbacks mark the file
 * done in trackWrapperList and call continueUpload for the next file, which in an auto backup can
 * move on from the photos to the documents. stopUpload clears every queue, cancels the manager and
 * drops the flag.
 */
package com.zalnenor.opendrive.network

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ClipData
import android.content.ClipDescription
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.graphics.Color
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import androidx.core.net.toUri
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.zalnenor.opendrive.MainActivity
import com.zalnenor.opendrive.R
import com.zalnenor.opendrive.events.EventNewFileUpload
import com.zalnenor.opendrive.events.EventRefreshCurrentFolder
import com.zalnenor.opendrive.events.EventUploadDone
import com.zalnenor.opendrive.events.EventUploadErrorMessage
import com.zalnenor.opendrive.events.EventUploadProgress
import com.zalnenor.opendrive.network.pojo.folder.CloseFileUploadResponse
import com.zalnenor.opendrive.util.App.Companion.eventBus
import com.zalnenor.opendrive.util.App.Companion.prefs
import com.zalnenor.opendrive.util.FileMetaData
import com.zalnenor.opendrive.util.TrackWrapper
import com.zalnenor.opendrive.util.UploadTrackCallback
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Acts as its own UploadTrackCallback, so every ChunkedUploadManager it builds reports phases,
 * progress and errors back here. The fields below are shared between doWork and those callbacks.
 */
class UploadWorker(appContext: Context,
                   workerParams: WorkerParameters):
        CoroutineWorker(appContext, workerParams),
        UploadTrackCallback {

    private val notificationManager =
            applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /**
     * Keeps at most one error notification at a time. The next progress notification cancels it
     * and resets this flag.
     */
    private var errorNotifShown = false
    private var totalFileUploading = 0
    /**
     * One-based position of the file in the current queue, shown as "n of totalFileUploading".
     * initUploadData resets it to 0, and startUpload raises it before each file.
     */
    private var fileUploading = 0
    /**
     * loop keeps polling while this is true. It is cleared by stopUpload and by the error
     * callbacks, and continueUpload sets it again before the next file.
     */
    private var uploading = true
    private var chunkedUploadManager: ChunkedUploadManager? = null
    /**
     * Starts at -1 so the first reported value, even 0, is not skipped as a repeat by
     * onUploadProgress.
     */
    private var progress = -1
    private var fileUploadingName = ""

    /**
     * Both default to "0" when the input data lacks the key. They are handed as strings to each
     * ChunkedUploadManager builder.
     */
    private var folderId = "0"
    private var encrypted = "0"

    /**
     * True after initUploadData, so startUpload rebuilds trackWrapperList. continueUpload sets it
     * false, so the next file reuses the list and its isDone marks.
     */
    private var isNewUploadCycle = true
    private var isAutoBackup = true

    /**
     * Holds the current queue. A single URI goes in data, and two or more go in clipData.
     * generateMetaDataList reads it back in that order.
     */
    private var data: Intent = Intent()
    private var trackWrapperList = mutableListOf<TrackWrapper>()

    /**
     * Only logs what FileMetaData reports; nothing here acts on an error code.
     */
    private val metadataListener = FileMetaData.MetadaDataListener { errorCode, fileName, logData ->
        Timber.d("Meta listener: errorCode $errorCode, file name: $fileName, logData  $logData")
    }

    /**
     * The two notification ids differ so the error notification can be cancelled without touching
     * the foreground one.
     */
    companion object {
        const val KEY_FOLDER_ID = "KEY_FOLDER_ID"
        const val KEY_ENCRYPTED = "KEY_ENCRYPTED"
        const val KEY_AUTO_BACKUP = "KEY_AUTO_BACKUP"
        const val KEY_PHOTOS_FOLDER_ID = "KEY_PHOTOS_FOLDER_ID"
        const val KEY_DOCUMENTS_FOLDER_ID = "KEY_DOCUMENTS_FOLDER_ID"

        private const val UPLOAD_NOTIFICATION_ID = 117
        private const val ERROR_UPLOAD_NOTIFICATION_ID = 118
    }

    /**
     * Only one queue is taken on entry, in the order filenames, photos, documents. Moving on to a
     * later queue happens in continueUpload, and only for an auto backup. finally calls stopUpload
     * on every exit, so it can run after a callback has already called it.
     */
    override suspend fun doWork(): Result {
        withContext(Dispatchers.IO) {
            try {
                folderId = inputData.getString(KEY_FOLDER_ID)?:"0"
                encrypted = inputData.getString(KEY_ENCRYPTED)?:"0"
                isAutoBackup = inputData.getBoolean(KEY_AUTO_BACKUP, false)

                if (prefs.getUploadFilenames().isNotEmpty()) {
                    initUploadData(prefs.getUploadFilenames())
                    // wait until the upload stops
                    withContext(Dispatchers.IO){ loop() }
                } else if (prefs.getUploadPhotos().isNotEmpty()){
                    Timber.d("Uploading photos...")
                    // The photo and document branches replace the folder read above with their own
                    // folder key.
                    folderId = inputData.getString(KEY_PHOTOS_FOLDER_ID)?:"0"
                    initUploadData(prefs.getUploadPhotos())
                    // The queue is cleared right after it is copied into data. Later checks of
                    // getUploadPhotos in continueUpload then see only photos queued after this
                    // point.
                    prefs.clearUploadPhotos()
                    // wait until the upload stops
                    withContext(Dispatchers.IO){ loop() }
                } else if (prefs.getUploadDocuments().isNotEmpty()){
                    Timber.d("Uploading documents...")
                    folderId = inputData.getString(KEY_DOCUMENTS_FOLDER_ID)?:"0"
                    initUploadData(prefs.getUploadDocuments())
                    prefs.clearUploadDocuments()
                    // wait until the upload stops
                    withContext(Dispatchers.IO){ loop() }
                } else {
                    Timber.d("Data is empty, nothing to upload!")
                }

            } catch (e: CancellationException){
                Timber.d("Work cancelled!")
            } finally {
                Timber.d("Clean up!")
                stopUpload()
            }
        }

        // Success is returned whether the queue finished, failed or was cancelled.
        return Result.success()
    }

    /**
     * Expects a non-empty list, since it reads element 0; every caller checks isNotEmpty first.
     * With three URIs, the first goes into the ClipData constructor and forEachIndexed adds
     * indexes 1 and 2, skipping 0 so it is not added twice.
     */
    private fun initUploadData(uploadFilenames: List<String>){
        isNewUploadCycle = true
        fileUploading = 0
        data = Intent()
        totalFileUploading = uploadFilenames.size
        if (totalFileUploading == 1){
            data.data = ClipData.Item(uploadFilenames[0].toUri()).uri
        } else  {
            val clipData = ClipData(
                    "*/*",
                    arrayOf(ClipDescription.MIMETYPE_TEXT_INTENT),
                    ClipData.Item(uploadFilenames[0].toUri())
            )
            uploadFilenames.forEachIndexed { index, s ->
                if(index != 0)
                    clipData.addItem(ClipData.Item(s.toUri()))
            }
            data.clipData = clipData
        }

        // startUpload runs before the notification is built because it raises fileUploading. With
        // three files, the first notification then reads "1 of 3" rather than "0 of 3".
        startUpload()

        setForegroundAsync(createForegroundInfo(progress))
    }


    /**
     * Starts at most one file. It takes the first wrapper not yet done, builds a fresh manager for
     * it and breaks. The next file starts only when a callback reaches continueUpload. If every
     * wrapper is done, no upload starts, but the counter has still been raised.
     */
    private fun startUpload() {
        if (isStopped){
            stopUpload()
            return
        }

        // This counts files started so far from the current list and is shown as "n of total".
        // Phase 4 stops everything when it equals totalFileUploading, except in an auto backup,
        // which goes on to the documents.
        fileUploading++

        eventBus.post(EventNewFileUpload())

        if (isNewUploadCycle){
            Timber.d("UploadWorker", "new cycle...")
            trackWrapperList = generateMetaDataList()
        } else {
            Timber.d("UploadWorker", "...it's the current cycle")
        }

        for (trackWrapper in trackWrapperList){
            if (!trackWrapper.isDone){
                // upload has not started for this one!

                // start upload
                chunkedUploadManager = ChunkedUploadManager.newBuilder()
                        .withFolderId(folderId)
                        .withEncrypted(encrypted)
                        .withIntent(trackWrapper.intent)
                        .withContext(applicationContext)
                        .withUploadTrackCallback(this)
                        .build()

                // Each call replaces the previous manager, so onUploadClosedSuccessfully and
                // stopUpload always act on the one for the current file.
                chunkedUploadManager?.startUploadProcess()

                break
            }
        }
    }

    /**
     * Can run more than once per run, from a callback and again from doWork's finally. Setting
     * uploading false is what lets loop return.
     */
    private fun stopUpload(){
        prefs.removeUploadFilenames()
        prefs.clearUploadPhotos()
        prefs.clearUploadDocuments()

        eventBus.post(EventUploadDone())

        uploading = false
        chunkedUploadManager?.cancelOngoingRequest()
        chunkedUploadManager?.clearLastUploadedFile()

    }

    /**
     * The id stays the same, so each call replaces the one foreground notification rather than
     * adding another.
     */
    private fun createForegroundInfo(progress: Int): ForegroundInfo {
        return ForegroundInfo(UPLOAD_NOTIFICATION_ID, createNotification(progress), ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
    }

    /**
     * When progress is 0, the message shows the "starting" text; any other value shows the percent
     * and the current file name. Building it also posts EventUploadProgress, so each foreground
     * update reaches the UI too. The cancel action uses WorkManager's cancel intent for this
     * worker's id, which makes isStopped true.
     */
    private fun createNotification(progress: Int): Notification {
        if (errorNotifShown){
            errorNotifShown = false
            notificationManager.cancel(ERROR_UPLOAD_NOTIFICATION_ID)
        }

        var message: String = ""

        with(applicationContext){
            if (progress == 0){
                message = getString(R.string.starting_upload, fileUploading, totalFileUploading)
            } else {
                message = getString(R.string.upload_status, fileUploading, totalFileUploading, progress, fileUploadingName)
            }

            val channelId = getString(R.string.upload_notification_channel_id)
            val title = getString(R.string.notification_title)
            val cancel = getString(R.string.cancel_upload)
            val intent = WorkManager.getInstance(applicationContext).createCancelPendingIntent(id)

            // Channels exist only from Android O, so older versions skip creating one.
            if (SDK_INT >= Build.VERSION_CODES.O) {
                createChannel(this, channelId, title)
            }

            val notification = NotificationCompat.Builder(this, channelId)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setTicker(title)
                    .setSmallIcon(R.drawable.brand_logo)
                    .setSound(null)
                    .setOngoing(true)
                    // add the cancel action to the notification which can
                    // be used to cancel the worker
                    .addAction(android.R.drawable.ic_delete, cancel, intent)
                    .setProgress(100, progress, false)
                    .build()


            eventBus.post(EventUploadProgress(progress))

            return notification
        }

    }

    /**
     * Returns early while an error notification is already up, so repeated failures in one run
     * show only the first. Tapping it opens MainActivity with SINGLE_TOP and CLEAR_TOP.
     * FLAG_IMMUTABLE is used from Android M, where it exists, and FLAG_UPDATE_CURRENT before that.
     */
    private fun createErrorNotification(){
        if (errorNotifShown){
            return
        }

        errorNotifShown = true

        with(applicationContext){
            val message = getString(R.string.upload_failed_on, fileUploading, totalFileUploading, fileUploadingName)
            val channelId = getString(R.string.upload_notification_channel_id)
            val title = getString(R.string.upload_failed_text)

            if (SDK_INT >= Build.VERSION_CODES.O) {
                createChannel(this, channelId, title)
            }

            val intent = Intent(applicationContext, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or
                    Intent.FLAG_ACTIVITY_CLEAR_TOP
            val pending: PendingIntent = if (SDK_INT >= Build.VERSION_CODES.M) {
                PendingIntent.getActivity(applicationContext, 0, intent, PendingIntent.FLAG_IMMUTABLE)
            } else {
                PendingIntent.getActivity(applicationContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
            }

            val builder = getNotificationTemplate(this, channelId, title, message, pending)

            builder.setAutoCancel(true)

            val notification = builder.build()

            notificationManager.notify(
                    ERROR_UPLOAD_NOTIFICATION_ID, notification
            )
        }

    }

    /**
     * Gives a plain builder with title, text, tap intent and icon; callers add flags such as
     * auto-cancel.
     */
    private fun getNotificationTemplate(context: Context,
                                        id: String,
                                        title: String,
                                        text: String,
                                        intent: PendingIntent?): NotificationCompat.Builder{
        val builder = NotificationCompat.Builder(context, id)
                .setContentTitle(title)
                .setContentText(text)
                .setTicker(title)
                .setContentIntent(intent)
                .setSmallIcon(R.drawable.brand_logo)

        return builder
    }

    /**
     * Low importance with vibration off, so the repeated progress updates do not interrupt the
     * user.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private fun createChannel(context: Context, channelId: String, channelName: String) {
        val channel = NotificationChannel(
                channelId, channelName, NotificationManager.IMPORTANCE_LOW
        )
        channel.setShowBadge(false)
        channel.enableLights(true)
        channel.lightColor = Color.BLUE
        channel.enableVibration(false)
        channel.description = context.getString(R.string.upload_channel_description)

        notificationManager.createNotificationChannel(channel)
    }

    // UploadTrackCallback

    override fun onUploadPhase(phase: Int, filename: String?) {
        Timber.d("UploadWorker: onUploadPhase, $filename")
        
        // A null filename keeps the last name, so notifications still show the file in progress.
        if (filename != null){
            fileUploadingName = filename
        }
        
        when(phase){
            ChunkedUploadManager.PHASE_UPLOAD_STARTED -> {
                Timber.d("UploadWorker", "PHASE_UPLOAD_STARTED")
            }
            ChunkedUploadManager.PHASE_CREATE_FILE -> {
                Timber.d("UploadWorker", "PHASE_CREATE_FILE")

            }
            ChunkedUploadManager.PHASE_OPEN_UPLOAD -> {
                Timber.d("UploadWorker", "PHASE_OPEN_UPLOAD")

            }
            ChunkedUploadManager.PHASE_CHUNKED_UPLOAD -> {
                Timber.d("UploadWorker", "PHASE_CHUNKED_UPLOAD")

            }
            // With three files, the third startUpload leaves fileUploading at 3, so closing that
            // file equals the total and ends the run.
            ChunkedUploadManager.PHASE_CLOSE_FILE -> {
                Timber.d("UploadWorker", "PHASE_CLOSE_FILE")
                // An auto backup is not over here: continueUpload still takes the documents queued
                // after the photos, which stopUpload would clear.
                if (totalFileUploading == fileUploading && !isAutoBackup){
                    // it's the last upload!

                    stopUpload()
                }

            }
            // The queues are cleared before the error notification is shown. The notification
            // still reads fileUploading and fileUploadingName, which stopUpload leaves as they
            // are.
            ChunkedUploadManager.PHASE_CANCELED -> {
                Timber.d("UploadWorker", "PHASE_CANCELED")

                stopUpload()
                createErrorNotification()
            }
        }
    }

    /**
     * A failed file is marked done in continueUpload and the queue moves on, so it is skipped
     * rather than tried again. If the work was stopped, only the flag is dropped.
     */
    override fun onUploadError(message: String?, intent: Intent?) {
        Timber.d( "UploadWorker: onUploadError")

        createErrorNotification()

        eventBus.post(EventUploadErrorMessage(message))

        if (isStopped){
            uploading = false
            return
        }

        intent?.let {
            continueUpload(it)
        }
    }

    /**
     * Repeats are dropped, so a stream such as 42, 42, 43 refreshes the notification twice, not
     * three times.
     */
    override fun onUploadProgress(progress: Int) {
        Timber.d("Progress:$progress")

        if (this.progress == progress){
            // there is no need to notify about same progress
            return
        }

        this.progress = progress

        setForegroundAsync(createForegroundInfo(progress))
    }

    /**
     * Only logs; the next file is started from onUploadClosedSuccessfully.
     */
    override fun onUploadFinished() {
        Timber.d( "UploadWorker: onUploadFinished")
    }

    override fun onUploadClosedSuccessfully(closeFileUploadResponse: CloseFileUploadResponse,
                                            intent: Intent?) {
        Timber.d("onUploadClosedSuccessfully: ${closeFileUploadResponse.name}")

        // The refresh event must read getLastUploadedFile before clearLastUploadedFile runs.
        chunkedUploadManager?.let { manager ->
            // send event that file upload is finished
            eventBus.post(EventRefreshCurrentFolder(
                    manager.getFolderId(),
                    manager.getLastUploadedFile()))
            // clear last uploaded file
            manager.clearLastUploadedFile()
        }

        if (isStopped){
            uploading = false
            return
        }

        intent?.let {
            continueUpload(it)
        }
    }

    /**
     * The intent carries the URI of the file that just ended and is matched in markAsDone. For
     * example, an auto backup has two photos and three documents queued. After the second photo
     * closes, the list is done and the documents start a new cycle, with the counter reset to show
     * "1 of 3".
     */
    private fun continueUpload(intent: Intent){
        markAsDone(intent)

        // A stop requested during the file that just closed is checked again here, so no new file
        // is started after cancellation.
        if (hasAnythingMoreToUpload()){
            // we have something more to upload

            if (isStopped) return

            // if file upload is not canceled, continue to next file
            // if it is canceled than do nothing
            uploading = true
            Timber.d("---------------------------\n")
            isNewUploadCycle = false
            // start next upload
            startUpload()
        } else {
            Timber.d("Nothing more to upload!")

            if (isAutoBackup){
                if (prefs.getUploadPhotos().isNotEmpty()){
                    Timber.d("...more photos to upload...")
                    folderId = inputData.getString(UploadWorker.KEY_PHOTOS_FOLDER_ID)?:"0"
                    initUploadData(prefs.getUploadPhotos())
                    prefs.clearUploadPhotos()
                } else if (prefs.getUploadDocuments().isNotEmpty()){
                    Timber.d("...more documents to upload...")
                    folderId = inputData.getString(UploadWorker.KEY_DOCUMENTS_FOLDER_ID)?:"0"
                    initUploadData(prefs.getUploadDocuments())
                    prefs.clearUploadDocuments()
                } else {
                    stopUpload()
                }
            } else {
                stopUpload()
            }
        }
    }

    /**
     * Does not move on to another file. Clearing the flag lets loop return, and doWork's finally
     * then calls stopUpload.
     */
    override fun onUploadClosedError(message: String?) {
        Timber.d( "UploadWorker: onUploadClosedError")

        uploading = false

        eventBus.post(EventUploadErrorMessage(message))
    }

    /**
     * Like onUploadClosedError, this ends the run; the message names the file that could not be
     * read.
     */
    override fun onPickError(errorCode: Int, filename: String?, logData: String?) {
        Timber.d( "UploadWorker: onPickError")

        uploading = false

        eventBus.post(EventUploadErrorMessage(
                applicationContext.resources.getString(R.string.file_unavailable, filename)))
    }

    /**
     * Builds one wrapper per URI. Each wrapper's intent holds only its own URI; that intent goes
     * to the manager and comes back in the callbacks.
     */
    private fun generateMetaDataList(): MutableList<TrackWrapper> {
        Timber.d("generateMetaDataList")

        val trackWrapperList = mutableListOf<TrackWrapper>()

        if (data.data != null){
            Timber.d("it's single choice mode")

            val fileMetaData = FileMetaData.generateFileMetadata(data, applicationContext, metadataListener)
            val trackWrapper = TrackWrapper(fileMetaData).setIntent(data)
            trackWrapperList.add(trackWrapper)
        } else if (data.clipData != null){
            Timber.d("it's multi choice mode")

            val clipData = data.clipData!!
            for (index in 0 until clipData.itemCount){
                val item = clipData.getItemAt(index)

                val fileMetaData = FileMetaData.generateFileMetadata(Intent().setData(item.uri), applicationContext, metadataListener)
                val trackWrapper = TrackWrapper(fileMetaData).setIntent(Intent().setData(item.uri))
                trackWrapperList.add(trackWrapper)
            }
        }

        return trackWrapperList
    }

    /**
     * Matches by comparing the metadata URI with the intent's data. Wrappers with null
     * fileMetaData are passed over. If a URI appears twice, only the first match is marked per
     * call, because of the break.
     */
    private fun markAsDone(intent: Intent){
        Timber.d("markAsDone: ${intent.data}")
        for (trackWrapper in trackWrapperList){
            if (trackWrapper.fileMetaData != null){
                if (trackWrapper.fileMetaData?.uri == intent.data){
                    trackWrapper.isDone = true
                    Timber.d("marked as done! \u2014> ${intent.data}")
                    break
                }
            }
        }
    }

    /**
     * True while any wrapper is still unmarked, including any that markAsDone can never match.
     */
    private fun hasAnythingMoreToUpload(): Boolean{
        for(trackWrapper in trackWrapperList){
            if (!trackWrapper.isDone){
                return true
            }
        }
        return false
    }

    /**
     * Polls every 300 ms. delay can be cancelled, so stopping the work throws out of here into
     * doWork's catch.
     */
    suspend fun loop(){
        while (uploading){
            delay(300)
            Timber.d("Still uploading...")
        }
        Timber.d("Stopping...")
    }

}
