// Stand-in for the platform's AbstractDataSetOperater: exports a form's data rows as a file of JSON lines, checks that file in to the form list's library folder through the designer's SVN code, and adds the rows of such a file to the form.
package kd.bos.designer.baserecordset;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DataEntitySerializer;
import kd.bos.designer.dao.LibAddress;
import kd.bos.designer.dao.MetadataUtil;
import kd.bos.designer.dao.OperationInfo;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class AbstractDataSetOperater implements IDataSetOperater {
	/** The end of a data file's name, after the form's number. */
	public static final String DATA_FILE = ".data.json";
	private static final String RETCODE = "retcode";
	private static final String MESSAGE = "message";
	private static final String SUBSYSTEM = "subsystem";
	private static final String BOS_DESIGNER_PLUGIN = "bos-designer-plugin";

	private final String formNumber;

	public AbstractDataSetOperater(String formNumber) {
		this.formNumber = formNumber;
	}

	/** Writes each row of the form (with its entries) as a line of JSON to the file of the form's number in the folder. */
	@Override
	public Map<String, Object> expBaseData(String path) {
		Map<String, Object> result = new HashMap<>(4);
		try {
			MainEntityType type = EntityMetadataCache.getDataEntityType(formNumber);
			String pk = type.getPrimaryKey().getName();
			List<Object> ids = new ArrayList<>();
			for (DynamicObject row : QueryServiceHelper.query(formNumber, pk, null)) {
				ids.add(row.get(pk));
			}
			String[] rows = DataEntitySerializer.serializerToListString(type,
					Arrays.asList(BusinessDataServiceHelper.load(ids.toArray(), type)), null);
			File file = new File(path, formNumber + DATA_FILE);
			// a file stream's error names the file and why it could not be written
			try (OutputStream out = new FileOutputStream(file)) {
				out.write(String.join("\n", rows).getBytes(StandardCharsets.UTF_8));
			}
			result.put(RETCODE, "0");
			result.put(MESSAGE, String.format(ResManager.loadKDString("%s 的数据已导出到 %s", "AbstractDataSetOperater_0", BOS_DESIGNER_PLUGIN), formNumber, file.getPath()));
		} catch (IOException | RuntimeException e) {
			result.put(RETCODE, "-1");
			result.put(MESSAGE, String.format(ResManager.loadKDString("%s 的数据未写入文件：%s", "AbstractDataSetOperater_2", BOS_DESIGNER_PLUGIN), formNumber, e.getMessage()));
		}
		return result;
	}

	/**
	 * Exports the form's data to the library folder and commits the file; "-2" when the library asks for a login.
	 */
	@Override
	public Map<String, Object> commitBaseDataToSvn() {
		LibAddress libAddress = MetadataUtil.getLibAddress("");
		Map<String, Object> result = expBaseData(libAddress.getLibAddress());
		result.put(SUBSYSTEM, libAddress.getSubSystem());
		if ("0".equals(result.get(RETCODE))) {
			String file = new File(libAddress.getLibAddress(), formNumber + DATA_FILE).getPath();
			OperationInfo info = new MetadataUtil().commitToSVN(Collections.singletonList(file), libAddress.getSubSystem(), libAddress);
			if (info.getErrorMessage().isEmpty()) {
				result.put(MESSAGE, String.format(ResManager.loadKDString("%s 的数据已签入：%s", "AbstractDataSetOperater_1", BOS_DESIGNER_PLUGIN), formNumber, file));
			} else {
				result.put(RETCODE, info.getErrorMessageString().contains("Authentication required for ") ? "-2" : "-1");
				result.put(MESSAGE, formNumber + ": " + info.getErrorMessageString());
			}
		}
		return result;
	}

	/** Adds the rows of a data file, as expBaseData writes it, to the form; returns how many. */
	public int impBaseData(String content) {
		MainEntityType type = EntityMetadataCache.getDataEntityType(formNumber);
		List<DynamicObject> rows = new ArrayList<>();
		DataEntitySerializer.deserializerFromListString(rows, type, content.trim().isEmpty() ? new String[0] : content.split("\n"), null);
		SaveServiceHelper.save(rows.toArray(new DynamicObject[0]));
		return rows.size();
	}
}
