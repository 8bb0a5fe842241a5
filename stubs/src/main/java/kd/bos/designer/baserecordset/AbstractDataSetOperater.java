// Stand-in for the platform's AbstractDataSetOperater: exports a form's data rows as a JSON file; checking data in to a data library is not available here and is refused.
package kd.bos.designer.baserecordset;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.servicehelper.QueryServiceHelper;

public class AbstractDataSetOperater implements IDataSetOperater {
	private static final String RETCODE = "retcode";
	private static final String MESSAGE = "message";

	private final String formNumber;

	public AbstractDataSetOperater(String formNumber) {
		this.formNumber = formNumber;
	}

	@Override
	public Map<String, Object> expBaseData(String path) {
		Map<String, Object> result = new HashMap<>(4);
		try {
			MainEntityType type = EntityMetadataCache.getDataEntityType(formNumber);
			String fields = String.join(",", type.getFields().keySet());
			DynamicObjectCollection rows = QueryServiceHelper.query(formNumber, fields, null);
			File file = new File(path, formNumber + ".data.json");
			Files.write(file.toPath(), SerializationUtils.toJsonString(rows).getBytes(StandardCharsets.UTF_8));
			result.put(RETCODE, "0");
			result.put(MESSAGE, String.format(ResManager.loadKDString("%s 的数据已导出到 %s", "AbstractDataSetOperater_0", "bos-designer-plugin"), formNumber, file.getPath()));
		} catch (IOException | RuntimeException e) {
			result.put(RETCODE, "-1");
			result.put(MESSAGE, formNumber + ": " + e.getMessage());
		}
		return result;
	}

	@Override
	public Map<String, Object> commitBaseDataToSvn() {
		Map<String, Object> result = new HashMap<>(4);
		result.put(RETCODE, "-1");
		result.put("subsystem", "");
		result.put(MESSAGE, String.format(ResManager.loadKDString("%s 的数据无法签入：没有可用的数据版本库", "AbstractDataSetOperater_1", "bos-designer-plugin"), formNumber));
		return result;
	}
}
