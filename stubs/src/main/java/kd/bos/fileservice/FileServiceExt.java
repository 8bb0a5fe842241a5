// Stand-in for the platform's file service extension: maps a stored file's id to its path.
package kd.bos.fileservice;

public class FileServiceExt {

	/** Files are kept by their path here, so a path is its own real path. */
	public String getRealPath(String path) {
		return path;
	}
}
