/*
 * Serves an API call that returns the language sub-files of one conversion rule (type 0, the
 * default) or write-back rule (type 1). The rule's deploy files are loaded by id and kept when the
 * locale in the file name is in the requested tlangs. They are returned as a map of file name to
 * content, together with the id and a millisecond timestamp named ver.
 */
package kd.bos.service.metadata.openapi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.IBillWebApiPlugin;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.api.ApiResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.deploy.DeployFile;
import kd.bos.service.metadata.MultiLangMetadataFileService;

/**
 * @description 获取转换规则/回写规则各个语言子文件的api
 * 请求参数：id, 规则id; type, 类型(0为转换规则, 1为回写规则); tlangs, 获取语言文件的目标语言
 */
public class BotpMetaLFilePlugin implements IBillWebApiPlugin {
	private static final Log log = LogFactory.getLog(MultiLangMetadataFileService.class);
	private List<String> tlangs;

	@Override
	public ApiResult doCustomService(Map<String, Object> params) {
		String id = params.get("id").toString();
		int type = 0;
		if (params.get("type") != null) {
			type = Integer.parseInt(params.get("type").toString());
		}
		tlangs = (List<String>) params.get("tlangs");
		Map<String, Object> map = new HashMap<>();
		try {
			map.put("id", id);
			map.put("ver", Long.valueOf(System.currentTimeMillis()).toString());
			List<DeployFile> list = new ArrayList<>();
			// Any other type leaves the list empty, so the response carries an empty files map.
			switch (type) {
			case 0:
				list = MetadataDao.getConvertRuleDeployFile(id);
				break;
			case 1:
				list = MetadataDao.getWriteBackRuleDeployFile(id);
				break;
			default:
				break;
			}
			Map<String, Object> files = new HashMap<>(16);
			for (DeployFile file : list) {
				// For example, "rule.en_US.xml" splits into three parts and yields the locale id
				// en_US. Names of exactly two parts are skipped.
				String[] name = file.getFileName().split("\\.");
				if (name.length != 2) {
					String localeId = name[1];
					// An empty tlangs list returns no files.
					if (tlangs.size() > 0 && tlangs.contains(localeId)) {
						files.put(file.getFileName(), file.getFileContent());
					}
				}
			}
			map.put("files", files);
		} catch (Exception e) {
			log.error("获取多语言文件失败: " + e.getMessage());
			return ApiResult.fail(ResManager.loadKDString("获取多语言文件失败: ",
					"MultiLangMetadataFileService_0", "bos-mservice-form", new Object[0]) + e.getMessage());
		}
		return ApiResult.success(map);
	}

}
