// Stand-in for the platform's fileservice FileUtil: the file extensions the file preview can show.
package kd.bos.fileservice.utils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class FileUtil {

	private static final Set<String> PREVIEW_EXTS = new HashSet<>(Arrays.asList("pdf", "txt", "jpg", "jpeg", "png",
			"gif", "bmp", "doc", "docx", "xls", "xlsx", "ppt", "pptx"));

	private FileUtil() {
	}

	public static boolean isExtExist(String ext) {
		return ext != null && PREVIEW_EXTS.contains(ext.toLowerCase(Locale.ROOT));
	}
}
