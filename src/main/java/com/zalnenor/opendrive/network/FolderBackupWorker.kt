/*
 * Runs an automatic folder backup as a foreground WorkManager job. It asks the server which photos
 * and documents are already stored, walks the user's chosen document trees, saves the URIs still
 * missing into App.prefs and enqueues an UploadWorker for them. doWork fixes the order: the server
 * request fills the two already-backed-up lists and the folder ids, then the scan, the comparison
 * and the enqueue run inside that request's callback. The callback clears the uploading flag at
 * its end, loop polls that flag, and only then is the next periodic backup scheduled.
 */
package com.zalnenor.opendrive.network

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.pm.ServiceInfo
import android.net.Uri
import android.os.Build
import androidx.documentfile.provider.DocumentFile
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ForegroundInfo
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkRequest
import androidx.work.WorkerParameters
import com.zalnenor.opendrive.R
import com.zalnenor.opendrive.events.EventStartFileUpload
import com.zalnenor.opendrive.network.pojo.folder.BackupFile
import com.zalnenor.opendrive.util.App
import com.zalnenor.opendrive.util.NotificationHelper
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import timber.log.Timber

class FolderBackupWorker(appContext: Context, workerParams: WorkerParameters) : CoroutineWorker(appContext, workerParams) {
    private val notificationManager = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /**
     * Filled by getBackupFilesRequest and read by checkIfExistsInBackup; they are cleared before
     * each request so entries from an earlier run never count as backed up.
     */
    private val picturesAlreadyBackedUp = ArrayList<BackupFile>()
    private val documentsAlreadyBackedUp = ArrayList<BackupFile>()

    /**
     * "0" stays in place when the server omits an id, and is then passed on unchanged to the
     * upload work.
     */
    private var photosFolderId = "0"
    private var documentsFolderId = "0"

    /**
     * Set to false at the end of the backup callback on every path; loop waits on it.
     */
    var uploading = true

    override suspend fun doWork(): Result {
        Timber.d("doWork")
        // The foreground notification is requested before any network or file work starts.
        setForegroundAsync(createForegroundInfo())

        withContext(Dispatchers.IO) {
            getBackupFilesRequest {
                // Scanning needs both the server's canAutoBackup answer and at least one of the
                // two backup preferences switched on.
                if (it && (App.prefs.backupDocuments || App.prefs.backupPhotos)) {
                    val allFiles = queryAllFilesFromBackupFolders()
                    checkAllFilesForUpload(allFiles)
                    startUploadEvent()
                } else {
                    Timber.d("Backup not available in server or phone!")
                }

                uploading = false
            }
        }

        withContext(Dispatchers.IO) {
            loop()
        }

        // The next periodic run is scheduled only after loop has returned, whether or not anything
        // was uploaded.
        App.get().startPeriodicBackupWork()

        return Result.success()
    }

    /**
     * Polls every 500 ms until uploading is false; the listener runs before getBackupFilesRequest
     * returns, so on that path the flag is already false when loop starts.
     */
    suspend fun loop() {
        while (uploading) {
            delay(500)
            Timber.d("Querying files...")
        }

        Timber.d("Stopping...")
    }


    // Creates an instance of ForegroundInfo which can be used to update the
    // ongoing notification.
    private fun createForegroundInfo(): ForegroundInfo {
        Timber.d("Creating notification")

        val notification = createNotification()
        // On API 29 and above the notification uses id 1 and declares the data-sync foreground
        // service type; older versions use id 1337 with no type.
        return if (Build.VERSION.SDK_INT >= 29) {
            ForegroundInfo(
                    1,
                    notification,
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
        } else {
            ForegroundInfo(1337, notification)}
    }

    private fun createNotification(): Notification {
        val title = applicationContext.getString(R.string.auto_folder_backup_title)
        val message = applicationContext.getString(R.string.auto_folder_backup_message)
        val cancel = applicationContext.getString(R.string.cancel)

        val channelId = applicationContext.getString(R.string.auto_backup_notification_channel_id)
        val channelDescription = applicationContext.getString(R.string.auto_backup_channel_description)

        // The channel is registered before the notification that names it is built.
        NotificationHelper.createChannel(notificationManager, channelId, title, channelDescription)

        // The cancel action carries WorkManager's cancel intent for this worker's id.
        return NotificationHelper.createNotification(
                applicationContext,
                channelId,
                title,
                message,
                null,
                cancel,
                android.R.drawable.ic_delete,
                WorkManager.getInstance(applicationContext).createCancelPendingIntent(getId())
        ).build()
    }

    /**
     * Calls the listener once on each handled path: false on IOException or a non-success HTTP
     * code, otherwise the body's canAutoBackup, with false if the body is missing. Other
     * exceptions are not caught here.
     */
    private fun getBackupFilesRequest(listener: (response: Boolean) -> Unit) {
        picturesAlreadyBackedUp.clear()
        documentsAlreadyBackedUp.clear()

        val response = try {
            ProxyService.getBackupFiles()
        } catch (e: IOException) {
            listener(false)
            return
        }

        if (response.isSuccessful) {
            Timber.d("Backup files request successful")

            // A missing body or missing id falls back to "0", which is also passed on to the
            // upload work.
            photosFolderId = response.body()?.picturesFolderId ?: "0"
            documentsFolderId = response.body()?.documentFolderId ?: "0"

            // A missing body or list leaves the matching already-backed-up list empty, so every
            // local file of that kind counts as new.
            response.body()?.pictures?.let { picturesAlreadyBackedUp.addAll(it) }
            response.body()?.documents?.let { documentsAlreadyBackedUp.addAll(it) }

            listener(response.body()?.canAutoBackup ?: false)
        } else {
            Timber.d("Backup files request failed")
            listener(false)
        }
    }

    fun queryAllFilesFromBackupFolders(): List<DocumentFile> {
        val allFiles = ArrayList<DocumentFile>()

        App.prefs.autoBackupFolders.forEach {
            Timber.d("start observing: $it")

            // fromTreeUri may return null, and queryFolderForFiles then adds nothing for that
            // folder.
            val rootFile = DocumentFile.fromTreeUri(applicationContext, Uri.parse(it))

            queryFolderForFiles(rootFile, allFiles)
        }

        if (allFiles.isEmpty()) Timber.d("Files are empty!") else Timber.d("Size: ${allFiles.size}")

        return allFiles
    }

    /**
     * Walks the tree depth-first and collects only non-directory entries into the shared list;
     * null entries are dropped.
     */
    private fun queryFolderForFiles(document: DocumentFile?, allFiles: MutableList<DocumentFile>) {
        document?.listFiles()?.forEach {
            if (it?.isDirectory == true) {
                Timber.d("Subdirectory found, querying it.")
                queryFolderForFiles(it, allFiles)
            } else if (it != null) {
                allFiles.add(it)
            }
        }
    }

    /**
     * A file counts as backed up only when both name and byte size match an entry. For example,
     * local "a.jpg" of 2048 bytes matches a server entry "a.jpg" with size 2048, but if the local
     * file grows to 2050 bytes it is uploaded again.
     */
    private fun checkIfExistsInBackup(file: DocumentFile, backedUpFiles: List<BackupFile>): Boolean {
        return backedUpFiles.any {
            it.name == file.name && it.sizeAsLong == file.length()
        }
    }

    fun checkAllFilesForUpload(allFiles: List<DocumentFile>) {
        val photosForUpload = ArrayList<String>()
        val documentsForUpload = ArrayList<String>()

        allFiles.forEach {
            Timber.d("FileName: ${it.name}")

            // Files with a null or empty name also fall through to the else branch.
            if (!it.isDirectory && !it.name.isNullOrEmpty()) {

                val name = it.name as String

                // Any name that contains ".trashed" anywhere is skipped.
                if (name.contains(".trashed")) {
                    Timber.d("File is trashed, skipping!")
                    return@forEach
                }

                // The extension checks are case-sensitive substring matches, not suffix checks, so
                // "IMG.JPG" matches neither list and "report.pdf.zip" counts as a document.
                // Documents are tested first, so a name such as "scan.pdf.png" goes to documents
                // only.
                val documentBackup = App.prefs.backupDocuments && (name.contains(".pdf") || name.contains(".txt") || name.contains(".doc") || name.contains(".docx"))
                val pictureBackup = App.prefs.backupPhotos && (name.contains(".jpg") || name.contains(".jpeg") || name.contains(".png") || name.contains(".webp") || name.contains(".gif"))

                if (documentBackup) {

                    val existsInBackup = checkIfExistsInBackup(it, documentsAlreadyBackedUp)

                    Timber.d("File is document, exists in backup: $existsInBackup")

                    // Skips a URI that is already queued, which happens when two stored backup
                    // folders overlap.
                    if (!existsInBackup && !documentsForUpload.contains(it.uri.toString())) {
                        documentsForUpload.add(it.uri.toString())
                    }
                } else if (pictureBackup) {

                    val existsInBackup = checkIfExistsInBackup(it, picturesAlreadyBackedUp)

                    Timber.d("File is picture, exists in backup: $existsInBackup")

                    if (!existsInBackup && !photosForUpload.contains(it.uri.toString())) {
                        photosForUpload.add(it.uri.toString())
                    }
                } else {
                    Timber.d("File is not document or picture, not uploading")
                }

            } else {
                Timber.d("File is directory, skipping!")
            }
        }

        // Replaces the previously stored lists entirely; startUploadEvent then reads them back
        // from prefs.
        App.prefs.uploadPhotos = photosForUpload
        App.prefs.uploadDocuments = documentsForUpload
    }

    fun startUploadEvent() {
        // Reads the lists from prefs rather than from the local lists, so it reflects what
        // checkAllFilesForUpload just stored.
        if (App.prefs.uploadPhotos.isEmpty() && App.prefs.uploadDocuments.isEmpty()) {
            Timber.d("Nothing to upload, exiting.")
            return
        }

        // The event only carries the values that are copied into the work request's input data
        // below.
        val event = EventStartFileUpload()
        event.folderId = "0"
        event.photosFolderId = photosFolderId
        event.documentsFolderId = documentsFolderId
        event.encrypted = "0"
        event.isAutoBackup = true

        val uploadWorkRequest: WorkRequest = OneTimeWorkRequest.Builder(UploadWorker::class.java)
                .setInputData(
                        Data.Builder()
                                .putString("KEY_FOLDER_ID", event.getFolderId())
                                .putString("KEY_PHOTOS_FOLDER_ID", event.getPhotosFolderId())
                                .putString("KEY_DOCUMENTS_FOLDER_ID", event.getDocumentsFolderId())
                                .putString("KEY_ENCRYPTED", event.getEncrypted())
                                .putBoolean("KEY_AUTO_BACKUP", event.isAutoBackup())
                                .build())
                .build()

        // The upload runs as separate one-time work; this worker does not wait for it to finish.
        WorkManager
                .getInstance(applicationContext)
                .enqueue(uploadWorkRequest)
    }
}
