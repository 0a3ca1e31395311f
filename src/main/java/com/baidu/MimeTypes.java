package com.baidu;

import java.util.Locale;

/**
 * Looks up MIME types by file extension.
 */
public class MimeTypes {

    public static String getMimeType(String name) {
        // Takes everything after the last dot and lower-cases it with Locale.ROOT, so "Report.PDF"
        // gives "pdf". A name with no dot makes lastIndexOf return -1, so the whole name becomes
        // the extension, and "archive.tar.gz" yields only "gz". A null name throws.
        String extension = name.substring(name.lastIndexOf(".") + 1,
                name.length()).toLowerCase(Locale.ROOT);
        // This default is returned when no group below matches, for example for "gz" or for the
        // empty extension of a name ending in a dot.
        String type = "*/*";
        if (extension.equals("m4a") || extension.equals("mp3")
                || extension.equals("mid") || extension.equals("xmf")
                || extension.equals("ogg") || extension.equals("wav")) {
            // The audio, video and image groups return wildcard subtypes rather than a specific
            // type, so callers learn only the media family.
            type = "audio/*";
            return type;
        }
        if (extension.equals("3gp") || extension.equals("mp4")) {
            type = "video/*";
            return type;
        }
        if (extension.equals("jpg") || extension.equals("gif")
                || extension.equals("png") || extension.equals("jpeg")
                || extension.equals("bmp")) {
            type = "image/*";
            return type;
        }
        if (extension.equals("apk")) {
            type = "application/vnd.android.package-archive";
            return type;
        }
        if (extension.equals("html") || extension.equals("htm")) {
            type = "text/html";
            return type;
        }
        if (extension.equals("ppt") || extension.equals("pptx")) {
            type = "application/vnd.ms-powerpoint";
            return type;
        }
        if (extension.equals("xls") || extension.equals("xlsx")) {
            type = "application/vnd.ms-excel";
            return type;
        }
        if (extension.equals("doc") || extension.equals("docx")) {
            type = "application/msword";
            return type;
        }
        if (extension.equals("pdf")) {
            type = "application/pdf";
            return type;
        }
        if (extension.equals("chm")) {
            type = "application/x-chm";
            return type;
        }
        if (extension.equals("txt")) {
            type = "text/plain";
            return type;
        }
        return type;
    }

}
