// Stand-in for the platform's BosPrintBusinessService: the resource files (pictures) of print templates, kept in memory by id; no print designer.
package kd.bos.print;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class BosPrintBusinessServiceImpl {

	private final AtomicLong ids = new AtomicLong();
	private final Map<Long, Map<String, Object>> files = new ConcurrentHashMap<>();

	/** Records a stored file of a template (url, printtplid, fileName) and returns its resource id. */
	public long saveFile(Map<String, Object> file) {
		long id = ids.incrementAndGet();
		files.put(id, new HashMap<>(file));
		return id;
	}

	/** The file of the resource id; null when there is none. */
	public Map<String, Object> getFileInfo(long rcId) {
		return files.get(rcId);
	}

	/** Forgets the resource and returns what it held, empty when there was none. */
	public Map<String, Object> deleteFile(long rcId) {
		Map<String, Object> file = files.remove(rcId);
		return file == null ? new HashMap<>() : file;
	}
}
