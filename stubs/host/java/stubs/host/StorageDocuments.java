// Host-side stand-in for the device's external storage documents provider, which answers the
// system folder picker's tree Uris (ACTION_OPEN_DOCUMENT_TREE) and DocumentFile calls on them.
// Robolectric has no such provider; this one serves the real directories under the host's
// external storage directory.
package stubs.host;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsProvider;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Documents "primary:relative/path" under Environment.getExternalStorageDirectory(), as a device
 * names them. A test calls {@link #install()} and answers the picker with {@link #treeUri(File)}.
 */
public class StorageDocuments extends DocumentsProvider {

    //<editor-fold desc="Variables">
    public static final String AUTHORITY = "com.android.externalstorage.documents";
    private static final String PRIMARY = "primary:";
    private static final String[] COLUMNS = {Document.COLUMN_DOCUMENT_ID,
            Document.COLUMN_DISPLAY_NAME, Document.COLUMN_MIME_TYPE, Document.COLUMN_SIZE,
            Document.COLUMN_LAST_MODIFIED, Document.COLUMN_FLAGS};
    //</editor-fold>

    //<editor-fold desc="Host">
    /**
     * Registers the provider with the content resolver, with the attributes a documents provider
     * must declare, and with the package manager as a documents provider (DocumentsContract asks
     * it whether a Uri is a document Uri).
     */
    public static void install() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager packages = Shadows.shadowOf(app.getPackageManager());
        ComponentName component = new ComponentName(app.getPackageName(), StorageDocuments.class.getName());
        ProviderInfo info = packages.addProviderIfNotPresent(component);
        info.authority = AUTHORITY;
        info.exported = true;
        info.grantUriPermissions = true;
        info.readPermission = Manifest.permission.MANAGE_DOCUMENTS;
        info.writePermission = Manifest.permission.MANAGE_DOCUMENTS;
        packages.addIntentFilterForProvider(component, new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
        Robolectric.buildContentProvider(StorageDocuments.class).create(info);
    }

    /**
     * The tree Uri the picker returns for a directory under the external storage directory.
     */
    public static Uri treeUri(File directory) {
        return DocumentsContract.buildTreeDocumentUri(AUTHORITY, documentId(directory));
    }

    private static String documentId(File file) {
        return PRIMARY + Environment.getExternalStorageDirectory().toPath().relativize(file.toPath());
    }

    private static File file(String documentId) {
        return new File(Environment.getExternalStorageDirectory(),
                documentId.substring(PRIMARY.length()));
    }
    //</editor-fold>

    //<editor-fold desc="Provider">
    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor queryRoots(String[] projection) {
        return new MatrixCursor(new String[]{DocumentsContract.Root.COLUMN_ROOT_ID});
    }

    @Override
    public Cursor queryDocument(String documentId, String[] projection) throws FileNotFoundException {
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : COLUMNS);
        addRow(cursor, file(documentId));
        return cursor;
    }

    @Override
    public Cursor queryChildDocuments(String parentDocumentId, String[] projection, String sortOrder)
            throws FileNotFoundException {
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : COLUMNS);
        File[] children = file(parentDocumentId).listFiles();
        if (children != null) {
            for (File child : children) addRow(cursor, child);
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openDocument(String documentId, String mode, CancellationSignal signal)
            throws FileNotFoundException {
        return ParcelFileDescriptor.open(file(documentId), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String createDocument(String parentDocumentId, String mimeType, String displayName)
            throws FileNotFoundException {
        File file = new File(file(parentDocumentId), displayName);
        try {
            if (Document.MIME_TYPE_DIR.equals(mimeType) ? !file.mkdir() : !file.createNewFile()) {
                throw new FileNotFoundException("Cannot create " + file);
            }
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
        return documentId(file);
    }

    @Override
    public void deleteDocument(String documentId) throws FileNotFoundException {
        if (!delete(file(documentId))) throw new FileNotFoundException("Cannot delete " + documentId);
    }

    @Override
    public boolean isChildDocument(String parentDocumentId, String documentId) {
        return documentId.startsWith(parentDocumentId + "/");
    }
    //</editor-fold>

    //<editor-fold desc="Helpers">
    private static void addRow(MatrixCursor cursor, File file) throws FileNotFoundException {
        if (!file.exists()) throw new FileNotFoundException(file.toString());
        String name = file.getName();
        String extension = name.substring(name.lastIndexOf('.') + 1);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        int flags = Document.FLAG_SUPPORTS_WRITE | Document.FLAG_SUPPORTS_DELETE;
        MatrixCursor.RowBuilder row = cursor.newRow();
        row.add(Document.COLUMN_DOCUMENT_ID, documentId(file));
        row.add(Document.COLUMN_DISPLAY_NAME, name);
        row.add(Document.COLUMN_MIME_TYPE, file.isDirectory() ? Document.MIME_TYPE_DIR
                : type != null ? type : "application/octet-stream");
        row.add(Document.COLUMN_SIZE, file.length());
        row.add(Document.COLUMN_LAST_MODIFIED, file.lastModified());
        row.add(Document.COLUMN_FLAGS, file.isDirectory() ? flags | Document.FLAG_DIR_SUPPORTS_CREATE : flags);
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) delete(child);
        }
        return file.delete();
    }
    //</editor-fold>
}
