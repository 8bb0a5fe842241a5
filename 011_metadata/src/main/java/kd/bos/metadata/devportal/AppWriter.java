package kd.bos.metadata.devportal;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.metadata.AbstractDesignMeta;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.AbstractMetadataSerializer;
import kd.bos.metadata.dao.AbstractMetadataWriter;
import kd.bos.metadata.dao.MetadataReader;
import kd.bos.metadata.dao.MetadataSerializer;
import kd.bos.metadata.domainmodel.DomainModelType;
import kd.bos.metadata.exception.ErrorInfo;

/**
 * Saves app metadata (its design rows and, through the app DAO plug-in, its runtime rows) and
 * rebuilds its runtime rows.
 */
public class AppWriter extends AbstractMetadataWriter {

	public AppWriter() {
		this(DomainModelType.APPMODEL);
	}

	public AppWriter(String modelTypeId) {
		super(modelTypeId);
	}

	@Override
	protected AbstractMetadataSerializer initMetadataSerializer(String modelTypeId) {
		return new MetadataSerializer(modelTypeId);
	}

	/**
	 * Saves the apps; "success" tells whether their runtime rows were built without error, the
	 * errors are under "errors".
	 */
	public Map<String, Object> save(AbstractMetadata... metadatas) {
		List<AbstractDesignMeta> designDatas = saveMeta(metadatas);
		List<ErrorInfo> errors = plugIn.getBuildErrors(metadatas);
		Map<String, Object> result = new HashMap<>(4);
		result.put("success", errors.isEmpty());
		result.put("errors", errors);
		result.put("count", designDatas.size());
		return result;
	}

	public void rebuildRuntimeAppMeta(AppMetadata appMetadata) {
		rebuildRuntimeMeta(appMetadata);
	}

	/**
	 * The parent app as designed, with its extensions unless the app is itself an extension.
	 */
	@Override
	protected AbstractMetadata readBaseMetadata(AbstractMetadata metadata) {
		MetadataReader reader = new MetadataReader();
		reader.setAppGroup(getAppGroup());
		reader.setFillExtends(!"2".equals(metadata.getDevType()));
		return reader.readMeta(metadata.getParentId(), metadata.getDesingerMetaType(), false, true);
	}
}
