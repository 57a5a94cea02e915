/*
 * Maps file extensions to media types, so that a path's last suffix decides whether it is treated
 * as an image or a zip archive. The static block fills the lookup tables once, when the class
 * loads, through register. getMediaType looks up the upper-cased suffix, and isImage and isArchive
 * classify the result by its numeric type id.
 */
package com.taldalia.avatarlauncher.theme.util;

import java.util.HashMap;
import java.util.Locale;

/**
 * 媒体类型检测
 */
public class MediaTypes {
	/**
	 * isImage accepts ids 1 to 3 and isArchive only id 4, so any new id must fall in one of those
	 * ranges to be classified.
	 */
	public static final int TYPE_IMAGE = 1;
	public static final int TYPE_PNG = 2;//图片-png
	public static final int TYPE_BMP = 3;//图片-bmp
	public static final int TYPE_ZIP = 4;//压缩包-zip
	
    private static final int IMAGE_CATEGORY = 1;
    private static final int BMP_CATEGORY = 3;
    
    private static final int ZIP_CATEGORY = 4;
    private static final int ARCHIVE_CATEGORY = 4;

    /**
     * Keys are upper-case extensions without the dot.
     */
    private static HashMap<String, MediaType> extensionMap = new HashMap<String, MediaType>();
    private static HashMap<String, Integer> mimeTypeMap = new HashMap<String, Integer>();


	public static class MediaType {
    	int typeId;
    	String mimeType;

    	MediaType(int typeId, String mimeType) {
    		this.typeId = typeId;
    		this.mimeType = mimeType;
    	}
    }


	/**
	 * A repeated extension or MIME type replaces the earlier entry, as HashMap.put does.
	 */
	static void register(String extension, int typeId, String mimeType) {
    	extensionMap.put(extension, new MediaType(typeId, mimeType));
    	mimeTypeMap.put(mimeType, new Integer(typeId));
    }

	public static boolean isImage(MediaType mediaType) {
	    return mediaType != null && mediaType.typeId >= IMAGE_CATEGORY && mediaType.typeId <= BMP_CATEGORY;
    }


	public static boolean isArchive(MediaType mediaType) {
		return mediaType != null && mediaType.typeId >= ARCHIVE_CATEGORY && mediaType.typeId <= ARCHIVE_CATEGORY;
	}

	/**
	 * get media type by file extension
	 */
	public static MediaType getMediaType(String filePath) {
		MediaType mediaType = null;
		// filePath must not be null. Only the text after the last dot counts: "a/b.theme.png"
		// gives "PNG" and type 2. A name with no dot, or an unregistered extension, gives null.
		int lastDot = filePath.lastIndexOf(".");
		if (lastDot < 0) {
			return null;
		}
		// Locale.ROOT keeps upper-casing independent of the device locale, so for example a
		// Turkish locale still turns "jpg" into "JPG".
		String extension = filePath.substring(lastDot + 1).toUpperCase(Locale.ROOT);
		mediaType = extensionMap.get(extension);
		return mediaType;
	}

	static {
		register("ZIP", ZIP_CATEGORY, "application/zip");
		
        register("JPG", IMAGE_CATEGORY, "image/jpeg");
        register("JPEG", IMAGE_CATEGORY, "image/jpeg");
        register("PNG", TYPE_PNG, "image/png");
        register("BMP", BMP_CATEGORY, "image/x-ms-bmp");
	}
}
