package com.zalnenor.opendrive.util.files;

import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Reads R.xml.mimetypes into a MimeTypes table. Each element
 * {@code <type extension=".pdf" mimetype="application/pdf"/>} becomes one entry; the extension is
 * taken as written (lower case, with the dot).
 */
public class MimeTypeParser {

    private static final String TAG_TYPE = "type";
    private static final String ATTR_EXTENSION = "extension";
    private static final String ATTR_MIMETYPE = "mimetype";

    public MimeTypeParser() {
    }

    public MimeTypes fromXmlResource(XmlResourceParser in) throws XmlPullParserException, IOException {
        MimeTypes mimeTypes = new MimeTypes();

        int eventType = in.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG && TAG_TYPE.equals(in.getName())) {
                mimeTypes.put(in.getAttributeValue(null, ATTR_EXTENSION),
                        in.getAttributeValue(null, ATTR_MIMETYPE));
            }
            eventType = in.next();
        }
        in.close();

        return mimeTypes;
    }
}
