/*
 * Handles the app's file storage through Storage Access Framework pickers, MediaStore audio rows
 * and files in app-specific external storage. The picker methods launch system intents under fixed
 * request codes. The host forwards the results to onActivityResult, which takes persistable
 * permissions, saves the chosen folders in App.prefs and reports to the single FileResult
 * listener. Downloads stream a Retrofit or OkHttp body into a local file, either directly or by
 * buffering it whole and passing it to Encryption.decryptData. writeDataToFile then copies such a
 * temp file to a picked Uri. One shared instance comes from with(), and the listener must be set
 * before results arrive, because it is the only channel for outcomes.
 */
package com.zalnenor.opendrive.util.files

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore

import androidx.documentfile.provider.DocumentFile
import androidx.fragment.app.Fragment

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.zalnenor.opendrive.events.EventFileUriPermissionBad
import com.zalnenor.opendrive.util.App
import com.zalnenor.opendrive.util.Encryption
import com.zalnenor.opendrive.util.FileTypeUtil

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.ResponseBody

import retrofit2.Response

import timber.log.Timber

/**
 * Built only through with(), so every caller shares one instance and the Context captured on the
 * first call.
 */
@SuppressLint("StaticFieldLeak")
class FileHelper private constructor(private val appContext: Context) {

    /**
     * The single receiver of outcomes; each setFileResultListener call replaces it, and while it
     * is null every success and failure callback is silently skipped.
     */
    private var fileResult: FileResult? = null
    /**
     * Tracks whether the default-folder error path has already released all persisted permissions.
     * It lives as long as the shared instance, so a second failure posts an event instead of
     * releasing again.
     */
    private var removedPermissionsOnce = false

    /**
     * Pass null to detach, for example when the screen that registered itself goes away.
     */
    fun setFileResultListener(resultListener: FileResult?) {
        fileResult = resultListener
    }

    /**
     * The chosen Uri comes back only if the activity forwards its result to onActivityResult with
     * CREATE_FILE_REQUEST_CODE.
     */
    fun displayFileDestinationPicker(activity: Activity, fileName: String) {
        val pickFileIntent = createPickFileIntent(fileName)
        activity.startActivityForResult(pickFileIntent, CREATE_FILE_REQUEST_CODE)
    }

    /**
     * The MIME type is derived from the name's extension so the picker can offer a matching type.
     * EXTRA_TITLE pre-fills the suggested name. The returned intent is never null despite the
     * declared type.
     */
    private fun createPickFileIntent(fileName: String): Intent? {
        val createFileIntent = Intent(Intent.ACTION_CREATE_DOCUMENT)
        createFileIntent.addCategory(Intent.CATEGORY_OPENABLE)
        createFileIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        createFileIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        createFileIntent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION)
        createFileIntent.type = FileTypeUtil.getInstance().getMimeType(fileName)
        createFileIntent.putExtra(Intent.EXTRA_TITLE, fileName)
        return createFileIntent
    }

    /**
     * Reuses an existing directory with exactly this name, otherwise asks the provider to create
     * one. The folder must not be null, because the lookup dereferences it before creation is
     * tried. createDirectory itself may return null when the provider refuses.
     */
    private fun createSubfolderIfNotPresent(
            documentFile: DocumentFile?,
            subfolderName: String
    ): DocumentFile? {
        val subFolder = findSubfolder(documentFile, subfolderName)
        return if (subFolder == null) {
            documentFile?.createDirectory(subfolderName)
        } else {
            subFolder
        }
    }

    /**
     * Linear scan with a case-sensitive, exact name match; only directories count, so a plain file
     * with the same name is ignored and creation is attempted. The first matching directory wins.
     */
    private fun findSubfolder(folder: DocumentFile?, subfolderName: String): DocumentFile? {
        for (documentFile in folder!!.listFiles()) {
            if (documentFile.isDirectory && documentFile.name != null) {
                if (documentFile.name == subfolderName) {
                    return documentFile
                }
            }
        }
        return null
    }

    /**
     * Main app directory, used for file downloads
     */
    fun displayDefaultDirectoryPicker(activity: Activity) {
        activity.startActivityForResult(
                openDirectoryIntentPersistable(),
                SELECT_DEFAULT_DIRECTORY
        )
    }

    /**
     * With a Fragment the result lands in that fragment's onActivityResult, which must forward it
     * here for the folder to be saved.
     */
    fun displayDefaultDirectoryPicker(fragment: Fragment) {
        fragment.startActivityForResult(
                openDirectoryIntentPersistable(),
                SELECT_DEFAULT_DIRECTORY
        )
    }

    /**
     * Directory used for auto backup
     */
    fun displayAutoBackupDirectoryPicker(activity: Activity) {
        // The picked tree itself becomes a backup folder; unlike the download folder, no subfolder
        // is created inside it.
        activity.startActivityForResult(
                openDirectoryIntentPersistable(),
                SELECT_AUTO_BACKUP_DIRECTORY
        )
    }

    /**
     * As with the activity overload, the fragment must forward its result for the folder to be
     * stored.
     */
    fun displayAutoBackupDirectoryPicker(fragment: Fragment) {
        fragment.startActivityForResult(
                openDirectoryIntentPersistable(),
                SELECT_AUTO_BACKUP_DIRECTORY
        )
    }

    /**
     * Inserts a MediaStore audio row for the name and returns its content Uri, or null if the
     * insert fails. SIZE is always written as 100000, whatever the real content.
     */
    @SuppressLint("Range")
    fun insertMusicFile(fileName: String?): Uri? {
        val values = ContentValues()
        values.put(MediaStore.Audio.Media.TITLE, fileName)
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
        values.put(MediaStore.Audio.Media.MIME_TYPE, FileTypeUtil.getInstance().getMimeType(fileName))
        values.put(MediaStore.Audio.Media.SIZE, 100000)
        // RELATIVE_PATH exists only from Q on, so older releases locate the entry by an absolute
        // DATA path. Example: "song.mp3" goes to Music/OpenDrive on Q and later, but to the public
        // Music folder with no subfolder before Q.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            values.put(
                MediaStore.MediaColumns.RELATIVE_PATH,
                Environment.DIRECTORY_MUSIC + File.separator + SUBDIRECTORY_NAME
            )
        } else {
            values.put(
                MediaStore.MediaColumns.DATA,
                File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), fileName).absolutePath
            )
        }
        val contentResolver = appContext.contentResolver
        val newUri = contentResolver.insert(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values)

        // test querying the music file
        val cursor: Cursor? = contentResolver.query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                arrayOf(
                        MediaStore.Audio.Media._ID,
                        MediaStore.Audio.Media.DISPLAY_NAME
                ),
                null,
                null,
                null
        )

        while (cursor!!.moveToNext()) {
            // Use an ID column from the projection to get
            // a URI representing the media item itself.
            val id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID))
            ContentUris.withAppendedId(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    id
            )
        }
        cursor.close()
        return newUri
    }

    /**
     * Looks up audio rows by exact DISPLAY_NAME. Every match overwrites foundUri, so with several
     * rows the last one the cursor returns wins; with none the result is null. The query's cursor
     * is asserted non-null.
     */
    @SuppressLint("Range")
    fun findMusicFile(fileName: String): Uri? {
        val contentResolver = appContext.contentResolver
        // RELATIVE_PATH and OWNER_PACKAGE_NAME are only valid columns from Q on, so older releases
        // ask for DATA instead.
        val projection: Array<String> = when {
            android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q -> {
                arrayOf(
                    MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.DISPLAY_NAME,
                    MediaStore.Audio.Media.RELATIVE_PATH,
                    MediaStore.Audio.Media.OWNER_PACKAGE_NAME
                )
            }
            else -> {
                arrayOf(
                    MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.DISPLAY_NAME,
                    MediaStore.Audio.Media.DATA
                )
            }
        }

        // test querying the music file
        val cursor: Cursor = contentResolver.query(
            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection,
                MediaStore.Audio.Media.DISPLAY_NAME + "=?",
                arrayOf(fileName),
                null)!!

        var foundUri: Uri? = null

        while (cursor.moveToNext()) {
            // Use an ID column from the projection to get
            // a URI representing the media item itself.
            val id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID))
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.OWNER_PACKAGE_NAME))
            }

            // The item Uri is the collection Uri plus the row id; for example, id 42 gives the
            // audio collection Uri ending in /42.
            val contentUri = ContentUris.withAppendedId(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    id
            )

            foundUri = contentUri
        }
        cursor.close()

        return foundUri
    }

    /**
     * Depth-first deletion: subfolders are always emptied and removed, because the recursion
     * passes false, and only the top folder can be spared. Individual delete results are ignored.
     */
    fun deleteDirectoryContents(directory: DocumentFile, shouldFolderBeSpared: Boolean) {
        for (item in directory.listFiles()) {
            when {
                item.isDirectory -> {
                    deleteDirectoryContents(item, false)
                }
                else -> {
                    item.delete()
                }
            }
        }

        if (!shouldFolderBeSpared) {
            directory.delete()
        }
    }

    /**
     * The persistable flag is what lets onActivityResult call takePersistableUriPermission, so
     * access to the tree survives process restarts.
     */
    private fun openDirectoryIntentPersistable(): Intent? {
        val openIntent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
        openIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        openIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        openIntent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION)
        return openIntent
    }

    /**
     * Streams the body into the app-specific external files directory under filename and returns
     * that File, or null after calling onFailure. fileSize is only logged. When encrypted, the
     * whole body is first held in memory, sized by its content length, and then decrypted into the
     * file in one step.
     */
    fun writeFileFromResponse(
            context: Context,
            response: Response<ResponseBody>,
            filename: String?,
            fileSize: String,
            encrypted: Boolean
    ): File? {
        // Null when external storage is unavailable, in which case the containment check below is
        // skipped.
        val folderPath = context.getExternalFilesDir(null)
        Timber.d("FOLDERPATH $folderPath")

        try {
            Timber.d("FOLDERPATH ${context.contentResolver.persistedUriPermissions.firstOrNull()?.uri}")

            Timber.d("FOLDERPATH ${context.contentResolver.persistedUriPermissions.firstOrNull()?.uri?.path}")

            Timber.d("FOLDERPATH ${Uri.fromFile(context.getExternalFilesDir(null))}")
            Timber.d("FOLDERPATH ${Uri.fromFile(context.getExternalFilesDir(null)).path}")

            Timber.d("FOLDERPATH ${Uri.fromFile(context.getExternalFilesDir(null)).path}")
            Timber.d("FOLDERPATH file size: $fileSize")
            Timber.d("FOLDERPATH real file size: ${response.body()!!.contentLength()}")
            // Example: a filename of "../x" resolves to the parent of the files directory, fails
            // isInsideDirectory, and the IOException reaches the outer catch, which reports
            // failure and returns null.
            val file = File(context.getExternalFilesDir(null), filename)
            if (folderPath != null && !isInsideDirectory(folderPath, file)) {
                throw IOException("File name resolves outside of target directory: $filename")
            }

            var inputStream: InputStream? = null
            var outputStream: OutputStream? = null

            try {
                // Each read pulls at most CHUNK_SIZE (4096) bytes, so memory stays bounded in the
                // plain path.
                val readBuffer = ByteArray(CHUNK_SIZE)

                var buffer: ByteBuffer? = null

                if ( encrypted )
                {
                    // Capacity equals the reported content length; for a 10000-byte body, reads of
                    // 4096, 4096 and 1808 bytes fill it exactly.
                    buffer = ByteBuffer.allocate(response.body()!!.contentLength().toInt())
                    buffer.order(ByteOrder.LITTLE_ENDIAN)
                }

                var currentReadSize = 0

                Timber.d("File chunk size: $CHUNK_SIZE")

                inputStream = response.body()!!.byteStream()
                outputStream = FileOutputStream(file)

                while (true) {
                    val read = inputStream.read(readBuffer)

                    if (read == -1) {
                        break
                    }

                    currentReadSize += read
                    if ( encrypted )
                    {
                        // A short read copies only its valid bytes, so stale bytes left in
                        // readBuffer from an earlier read never reach the buffer.
                        if (read < CHUNK_SIZE) {
                            buffer!!.put(readBuffer.copyOfRange(0, read))
                        } else {
                            buffer!!.put(readBuffer)
                        }
                    }
                    else
                    {
                        outputStream.write(readBuffer, 0, read)
                    }
                }
                Timber.d("Total read size: $currentReadSize")

                if ( encrypted )
                {
                    Timber.d("Writing encrypted data")
                    // The plaintext is written straight into outputStream using the stored pass
                    // hash as the key material. For a plain download this step is skipped, since
                    // the bytes were already written in the loop.
                    encryption.decryptData(buffer!!.array(), App.prefs.passHash, outputStream)
                    Timber.d("Decryption of data successful!")
                }

                // Flushing before returning makes sure buffered bytes reach the file before the
                // caller opens it.
                outputStream.flush()

                Timber.d("Writing finished, on path: ${file.absolutePath}")

                return file
            } catch (e: IOException) {
                Timber.d("FileReader IOException! $e")
                fileResult?.onFailure()
            } catch (e: Exception) {
                Timber.d("FileReader Exception! $e")
                fileResult?.onFailure()
            } finally {
                inputStream?.run {
                    close()
                    Timber.d("Input stream closed")
                }
                outputStream?.run {
                    close()
                    Timber.d("Output stream closed")
                }
            }
        } catch (e: IOException) {
            Timber.d("File IOException! $e")
            fileResult?.onFailure()
        }
        return null
    }

    /**
     * Canonicalizes both paths, which resolves ".." and symlinks, then walks up from the file's
     * parent. Example: base /a/files and file /a/files/sub/x check /a/files/sub, then /a/files,
     * and return true. A file equal to the base itself returns false.
     */
    private fun isInsideDirectory(directory: File, file: File): Boolean {
        val base = directory.canonicalFile
        var current: File? = file.canonicalFile.parentFile
        while (current != null) {
            if (current == base) {
                return true
            }
            current = current.parentFile
        }
        return false
    }

    /**
     * Copies a local temp file into the destination Uri in 1024-byte chunks, then deletes the
     * source. A null source returns without any callback. The destination must be non-null, and an
     * IOException leaves the source in place and calls onFailure.
     */
    fun writeDataToFile(destination: Uri?, dataSource: File?) {
        Timber.d("Altering of document started at destination $destination")

        if (dataSource == null) {
            Timber.d("dataSource is null, returning.")
            return
        }

        try {
            val dataSourceStream = FileInputStream(dataSource)
            val data = ByteArray(1024)

            val contentResolver: ContentResolver = appContext.contentResolver
            // Mode "w" opens the document for writing. If the provider returns no descriptor,
            // nothing is copied, yet the flow below still logs success and deletes the source.
            val parcelFileDescriptor = contentResolver.openFileDescriptor(destination!!, "w")
            if (parcelFileDescriptor != null) {

                val destinationStream = FileOutputStream(parcelFileDescriptor.fileDescriptor)
                var count: Int
                // The loop stops when read returns -1 at end of stream; the > 0 test also stops on
                // a zero-length read.
                while (dataSourceStream.read(data).also { count = it } > 0) {
                    destinationStream.write(data, 0, count)
                }
                destinationStream.close()
                parcelFileDescriptor.close()
            }
            dataSourceStream.close()

            Timber.d("Document altering successfully finished")
            Timber.d("Altered document path: ${destination.path}")

            val deleteSucceeded = dataSource.delete()
            Timber.d("Deleting private storage temp file. Did succeed: $deleteSucceeded")
        } catch (e: IOException) {
            e.printStackTrace()
            fileResult?.onFailure()
        }
    }

    /**
     * The Uri must be non-null and name a single document. The return value is the provider's own
     * delete result.
     */
    fun deleteFileAtUri(uri: Uri?): Boolean {
        val fileToDelete = DocumentFile.fromSingleUri(appContext, uri!!)!!
        val deleteSucceeded = fileToDelete.delete()
        Timber.d("Attempting to delete file at ${fileToDelete.uri}. Succeeded: $deleteSucceeded")
        return deleteSucceeded
    }

    /**
     * Drops read and write grants on every persisted Uri, including the download and auto-backup
     * folders; the Uri strings saved in App.prefs are not touched here.
     */
    fun releaseAllPersistableUriPermissions() {
        val contentResolver = appContext.contentResolver
        val uriPermissions = contentResolver.persistedUriPermissions
        for (uriPermission in uriPermissions) {
            Timber.d("RELEASING PERSISTABLE URI ${uriPermission.uri}")
            contentResolver.releasePersistableUriPermission(
                    uriPermission.uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION or
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            )
        }
    }

    /**
     * Returns the first child whose name matches exactly, whose MIME type matches (a null mimeType
     * matches any type), and whose length equals fileSize or is 0. Example: looking for "a.pdf" of
     * size 500 accepts a child of length 0 or 500, but not 400.
     */
    fun findFileInDirectory(
            fileName: String,
            mimeType: String?,
            fileSize: Long,
            targetDirectory: DocumentFile?
    ): Uri? {
        Timber.tag(TAG).d("Looking for file: ${fileName}of mimeType: $mimeType and size: $fileSize")
        // A missing directory is reported as a custom analytics event with the user name and file
        // details before returning null.
        if (targetDirectory == null) {
            Timber.d("File not found")
            val params = Bundle()
            params.putString("user_name", App.prefs.loginResponse.userName)
            params.putString("file_name", fileName)
            params.putString(
                    "file_size",
                    fileSize.toString()
            )
            params.putString("mime_type", mimeType)
            App.get()
                    .logCustomFirebaseEvent("def_dir_null", params)
            return null
        }

        for (file in targetDirectory.listFiles()) {
            if (file.name == fileName && (file.type == mimeType || mimeType == null) && (fileSize == file.length() || 0L == file.length())) {
                Timber.d("Found file at uri: %s", file.uri)
                Timber.d("Found file's size: %s", file.length())
                return file.uri
            }
        }
        Timber.d("File not found")
        return null
    }

    /**
     * Opens the document in another app through a chooser, granting read access to whichever app
     * is picked. Both a Uri that DocumentFile cannot wrap and a device with no matching app only
     * produce a log entry.
     */
    fun openContent(activity: Activity, uri: Uri) {
        Timber.d("OPENCONTENT URI $uri")
        Timber.d("OPENCONTENT IS DOC URI ${DocumentFile.isDocumentUri(appContext, uri)}")
        val documentFile = DocumentFile.fromSingleUri(appContext, uri)
        if (documentFile != null) {
            Timber.tag("OPENCONTENT").d("OPENCONTENT documentFile uri ${documentFile.uri}")
            Timber.tag("OPENCONTENT").d("OPENCONTENT documentFile name ${documentFile.name}")
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setDataAndType(
                    uri,
                    FileTypeUtil.getInstance().getMimeType(documentFile.name)
            )
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            val intentChooser = Intent.createChooser(intent, "Complete action using")
            try {
                activity.startActivity(intentChooser)
            } catch (e: ActivityNotFoundException) {
                Timber.e(e)
            }
        } else {
            Timber.d("OPENCONTENT documentFile NULL")
        }
    }

    /**
     * The host must forward its results here; unknown request codes are ignored. Each branch first
     * requires RESULT_OK and a non-null data Uri.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Success here only logs; no listener method is called, and only a cancel or missing
            // Uri reports onFailure.
            CREATE_FILE_REQUEST_CODE -> {
                if (resultCode == Activity.RESULT_OK && data != null && data.data != null) {
                    Timber.d("CREATE_FILE_REQUEST_CODE Result OK")
                    Timber.d("File is null!")
                }
                else
                {
                    Timber.d("CREATE_FILE_REQUEST_CODE Result Failure")
                    fileResult?.onFailure()
                }
            }
            OPEN_FILE_REQUEST_CODE -> {
                if (resultCode == Activity.RESULT_OK && data != null && data.data != null) {
                    Timber.d("OPEN_FILE_REQUEST_CODE Result OK")
                    fileResult?.onFileSelected(data.data!!)
                } else {
                    Timber.d("OPEN_FILE_REQUEST_CODE Result Failed")
                    fileResult?.onFailure()
                }
            }
            OPEN_DIRECTORY_REQUEST_CODE -> {
                if (resultCode == Activity.RESULT_OK && data != null && data.data != null) {
                    Timber.d("OPEN_DIRECTORY_REQUEST_CODE Result OK")
                    Timber.d("OPEN_DIRECTORY_REQUEST_CODE Result OK ${Gson().toJson(data.data)}")
                    Timber.tag(TAG).d("OPEN_DIRECTORY_REQUEST_CODE Result OK ${data.data!!.path}")
                    fileResult?.onFolderSelected(data.data!!)
                } else {
                    Timber.d("OPEN_DIRECTORY_REQUEST_CODE Result Failure")
                    fileResult?.onFailure()
                }
            }

            SELECT_DEFAULT_DIRECTORY -> {
                if (resultCode == Activity.RESULT_OK && data != null && data.data != null) {
                    // The permission is taken while the picker's grant is still fresh, so the tree
                    // stays usable across restarts. This call sits outside the try below.
                    appContext.contentResolver.takePersistableUriPermission(
                            data.data!!,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION or
                                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    )
                    try {
                        val file = createSubfolderIfNotPresent(
                                DocumentFile.fromTreeUri(appContext, data.data!!),
                                SUBDIRECTORY_NAME
                        )
                        // The saved download folder is the OpenDrive subfolder inside the picked
                        // tree, not the tree itself. If the subfolder cannot be made, nothing is
                        // saved.
                        if (file == null) {
                            fileResult?.onFailure()
                        } else {
                            App.prefs.downloadFolder = file.uri.toString()
                            fileResult?.onDefaultFolderSelected(file.uri)
                        }
                    } catch (e: IllegalArgumentException) {
                        // An IllegalArgumentException from building the subfolder is recorded to
                        // Crashlytics. The first time, every persisted permission is released;
                        // after that, EventFileUriPermissionBad is posted instead. Neither path
                        // calls onFailure, and a cancelled pick in this branch also produces no
                        // callback.
                        FirebaseCrashlytics.getInstance().setCustomKey(
                                "removedPermissionsOnce",
                                removedPermissionsOnce
                        )
                        FirebaseCrashlytics.getInstance().recordException(e)
                        if (!removedPermissionsOnce) {
                            removedPermissionsOnce = true
                            releaseAllPersistableUriPermissions()
                        } else {
                            App.eventBus.post(EventFileUriPermissionBad())
                        }
                    }
                }
            }
            // The picked tree itself is added to the saved list of backup folders. A cancelled
            // pick produces no callback here.
            SELECT_AUTO_BACKUP_DIRECTORY -> {
                if (resultCode == Activity.RESULT_OK && data != null && data.data != null) {
                    appContext.contentResolver.takePersistableUriPermission(
                            data.data!!,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION or
                                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    )
                    App.prefs.addAutoBackupFolders(data.data.toString())
                    fileResult?.onAutoBackupFolderSelected(data.data!!)
                }
            }
        }
    }

    /**
     * Methods map to request codes: onFileSelected to OPEN_FILE, onFolderSelected to
     * OPEN_DIRECTORY, onDefaultFolderSelected and onAutoBackupFolderSelected to the two folder
     * pickers. onFailure comes from cancelled picks and from write errors.
     */
    interface FileResult {
        fun onFileSelected(uri: Uri)
        fun onFolderSelected(uri: Uri)
        fun onDefaultFolderSelected(uri: Uri)
        fun onAutoBackupFolderSelected(uri: Uri)
        fun onFailure()
    }

    companion object {
        /**
         * Used both as the MediaStore relative-path segment and as the SAF subfolder created
         * inside the picked download tree.
         */
        private const val SUBDIRECTORY_NAME = "OpenDrive"

        private const val TAG = "FileHelper"

        private const val CHUNK_SIZE = 4096

        /**
         * These five codes must stay distinct, because onActivityResult routes only on their
         * value. Screens that launch the open-file or open-directory picker themselves must use
         * these codes for their results to be handled.
         */
        const val CREATE_FILE_REQUEST_CODE = 1010

        const val OPEN_FILE_REQUEST_CODE = 1011

        const val OPEN_DIRECTORY_REQUEST_CODE = 1012

        const val SELECT_DEFAULT_DIRECTORY = 1013

        const val SELECT_AUTO_BACKUP_DIRECTORY = 1014

        private var sInstance: FileHelper? = null

        /**
         * Creates the instance on the first call and keeps that call's Context; later calls return
         * the same object and ignore their argument.
         */
        @JvmStatic
        fun with(context: Context): FileHelper {
            if (sInstance == null) {
                sInstance = FileHelper(context)
            }
            return sInstance!!
        }

        /**
         * SupervisorJob keeps one failed download from cancelling the others running in this
         * scope.
         */
        private val serviceScope = CoroutineScope(Dispatchers.IO + SupervisorJob())

        /**
         * One decryptor is shared by both download paths.
         */
        private val encryption = Encryption()

        /**
         * Writes the stream to filePath with no containment check, returning the File or null. It
         * closes the given stream and cannot reach the listener, since it lives in the companion.
         * When encrypted, fileSize must parse as an Int: the buffer holds twice that, and only the
         * bytes actually read are decrypted.
         */
        fun writeResponseBodyToDisk(
            inputStream: InputStream?,
            filePath: String?,
            fileSize: String,
            encrypted: Boolean,
        ): File? {
            try {
                val file = File(filePath)

                var inputStream: InputStream? = inputStream
                var outputStream: OutputStream? = null

                return try {
                    val readBuffer = ByteArray(CHUNK_SIZE)

                    var buffer: ByteBuffer? = null

                    var currentReadSize = 0

                    // Example: fileSize "3000" allocates 6000 bytes. A 3100-byte body then passes
                    // a 3100-byte array to decryptData, while a non-numeric fileSize raises an
                    // exception that the generic catch turns into null.
                    if (encrypted) {
                        // Plus more space just in case
                        buffer = ByteBuffer.allocate((fileSize.toInt() * 2))
                        buffer.order(ByteOrder.LITTLE_ENDIAN)
                    }

                    Timber.d("File chunk size: $CHUNK_SIZE")

                    outputStream = FileOutputStream(file)

                    while (true) {
                        val read = inputStream!!.read(readBuffer)
                        if (read == -1) {
                            break
                        }
                        currentReadSize += read
                        if (encrypted) {
                            // Copies only the valid bytes. A body larger than the buffer throws an
                            // overflow exception, which the generic catch turns into null.
                            buffer!!.put(readBuffer, 0, read)
                        } else {
                            outputStream.write(readBuffer, 0, read)
                        }
                    }

                    Timber.d("Total read size: $currentReadSize")
                    if (encrypted) {
                        Timber.d("Writing encrypted data")
                        encryption.decryptData(
                            buffer!!.array()
                                .copyOfRange(0, currentReadSize), App.prefs.passHash, outputStream
                        )
                        Timber.d("Decryption of data successful!")
                    }
                    outputStream.flush()

                    Timber.d("Writing finished, on path: ${file.absolutePath}")
                    file

                } catch (e: IOException) {
                    null
                } catch (e: Exception) {
                    Timber.d("FileReader Exception! $e")
                    null
                } finally {
                    inputStream?.run {
                        close()
                    }
                    outputStream?.run {
                        close()
                    }
                }
            } catch (e: IOException) {
                return null
            }
        }

        /**
         * Returns at once. The blocking write runs on the IO dispatcher, and the listener, which
         * may be null, receives the File or null on the main thread.
         */
        @JvmStatic
        fun writeResponseBodyToDisk(
                body: ResponseBody,
                filePath: String?,
                fileSize: String,
                encrypted: Boolean,
                listener: ((File?) -> Unit)?
        ) {
            serviceScope.launch {
                withContext(Dispatchers.IO) {
                    val resultFile = writeResponseBodyToDisk(
                            body.byteStream(), filePath, fileSize, encrypted
                    )
                    withContext(Dispatchers.Main) {
                        listener?.invoke(resultFile)
                    }
                }
            }
        }
    }
}
