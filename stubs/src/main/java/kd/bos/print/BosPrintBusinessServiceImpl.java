// Stand-in for the platform's BosPrintBusinessService: the resource files (pictures) of print templates, kept in memory by id, and the print designer's domain model.
package kd.bos.print;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.metadata.domainmodel.DomainModelType;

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

	/** The print model (its categories of element types) as JSON. */
	public String getDomainModel() {
		DomainModelType model = DomainModelType.getDomainModelType(DomainModelType.FORMMODEL_PRINT);
		return new DcJsonSerializer(DomainModelType.getDomainModelTypeEntityTypes()).serializeToString(model, null);
	}
}
