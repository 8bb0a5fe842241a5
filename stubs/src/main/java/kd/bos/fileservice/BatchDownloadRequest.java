// Stand-in for the platform's BatchDownloadRequest: the files to pack into one zip, grouped in folders.
package kd.bos.fileservice;

public class BatchDownloadRequest {

	private final String name;
	private Dir[] dirs = new Dir[0];

	public BatchDownloadRequest(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Dir[] getDirs() {
		return dirs;
	}

	public void setDirs(Dir[] dirs) {
		this.dirs = dirs;
	}

	public static class Dir {

		private final String name;
		private File[] files = new File[0];

		public Dir(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public File[] getFiles() {
			return files;
		}

		public void setFiles(File[] files) {
			this.files = files;
		}
	}

	public static class File {

		private final String name;
		private final String url;

		public File(String name, String url) {
			this.name = name;
			this.url = url;
		}

		public String getName() {
			return name;
		}

		public String getUrl() {
			return url;
		}
	}
}
