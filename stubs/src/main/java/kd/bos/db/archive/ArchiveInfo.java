// Stand-in for the platform's ArchiveInfo: one archive the old rows of an entity were moved to, known by its key.
package kd.bos.db.archive;

public class ArchiveInfo {

	private String key;

	private String name;

	public ArchiveInfo(String key, String name) {
		this.key = key;
		this.name = name;
	}

	public String getKey() {
		return key;
	}

	public String getName() {
		return name;
	}
}
