/*
 * Turns a network-layer File or Folder into one display item, working out the label, info line,
 * icon and access values when it is built. For files, the info line joins a human-readable size
 * and date. The icon is either the server thumbnail link or an android.resource URI that points to
 * a bundled drawable chosen by extension. Folders always get the folder drawable, both as resource
 * id and as icon URI. After construction the link, access and static icon id are fixed, while
 * several other fields have setters.
 */
package com.zalnenor.opendrive.pojo;

import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.google.android.exoplayer2.util.MimeTypes;
import com.zalnenor.opendrive.R;
import com.zalnenor.opendrive.network.pojo.folder.File;
import com.zalnenor.opendrive.network.pojo.folder.Folder;
import com.zalnenor.opendrive.util.App;
import com.zalnenor.opendrive.util.Helper;

public class FileSystemItem
{
	private String text;
	private String id;
	private String extension;
	/**
	 * Built as size, a space, then date; it is set only by the File constructor and stays null for
	 * folders.
	 */
	private String mInfo;
	private String fileSize;
	/**
	 * Raw size string from the server, while fileSize holds the formatted text; both stay null for
	 * folders.
	 */
	private String byteSize;
	private String iconUrl;
	/**
	 * Both constructors overwrite this default with the server value, and isFileEncrypted treats
	 * only "2" as encrypted.
	 */
	private String encrypted = "0";


	private boolean folder;
	private final int access;
	private final String link;
	private final int staticIconResourceId;

	public static final String FOREWARD_SLASH = "/";
	public static final String ANDROID_RESOURCE = "android.resource://";

	public FileSystemItem(File file)
	{
		this.text = file.getName();
		this.id = file.getFileId();
		this.extension = file.getExtension();
		this.folder = false;
		this.link = file.getLink();

		String date = Helper.getHumanReadableDate(file.getDateModifiedAsLong());
		String size = Helper.getHumanReadableFileSize(file.getSizeAsDouble());
		this.mInfo = size + " " + date;

		// The branch below compares this id with ic_ext_generic to decide whether a specific
		// bundled icon exists for the extension.
		staticIconResourceId = Helper.getThumbnailResourceId(App.get().getApplicationContext(), this.extension);

		MimeTypeMap singleton = MimeTypeMap.getSingleton();
		// The extension is lower-cased so the lookup ignores case; a null extension throws here.
		String mimeType = singleton.getMimeTypeFromExtension(this.extension.toLowerCase());

		if(MimeTypes.isImage(mimeType))
			this.iconUrl = file.getThumbLink();
		else
		{
			if (staticIconResourceId != R.drawable.ic_ext_generic)
				this.iconUrl = String.valueOf(Uri.parse(ANDROID_RESOURCE + App.get().getPackageName() + FOREWARD_SLASH + staticIconResourceId));
			else this.iconUrl = file.getThumbLink();
		}

		// A non-numeric access string throws NumberFormatException and aborts construction.
		this.access = Integer.parseInt(file.getAccess());

		this.fileSize = size;
		this.byteSize = file.getSize();
		this.encrypted = file.getEncrypted();
	}

	public FileSystemItem(Folder folder)
	{
		// Folders build the same resource URI form as files, always with ic_folder.
		iconUrl = String.valueOf(Uri.parse(ANDROID_RESOURCE + App.get().getPackageName() + FOREWARD_SLASH + R.drawable.ic_folder));
		this.text = folder.getName();
		this.id = folder.getFolderID();
		this.folder = true;
		this.link = folder.getLink();
		staticIconResourceId = R.drawable.ic_folder;
		this.access = folder.getAccess();
		this.encrypted = folder.getEncrypted();
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}


	public String getText()
	{
		return text;
	}

	public void setText(String text)
	{
		this.text = text;
	}


	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getExtension()
	{
		return extension;
	}

	public void setExtension(String extension)
	{
		this.extension = extension;
	}

	public boolean isFolder()
	{
		return folder;
	}

	public void setFolder(boolean folder)
	{
		this.folder = folder;
	}


	public String getLink()
	{
		return link;
	}

	public String getInfo()
	{
		return mInfo;
	}


	public int getStaticIconResourceId()
	{
		return staticIconResourceId;
	}

	public int getAccess()
	{
		return access;
	}

	public String getFileSize()
	{
		return fileSize;
	}

	public String getByteSize()
	{
		return byteSize;
	}

	public void setByteSize(String byteSize)
	{
		this.byteSize = byteSize;
	}


	public String getEncrypted() {
		return encrypted;
	}

	/**
	 * The default "0" and any other value return false.
	 */
	public boolean isFileEncrypted(){
		return "2".equals(this.encrypted);
	}
}
