// Stand-in for the platform's BizScriptService: the files that the designer keeps in SVN, made from the metadata store and written back to it (a page's, an app's and a cloud's design rows as deployment files, a script's stored text).
package kd.bos.devportal.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.deploy.DeployFile;
import kd.bos.metadata.deploy.DeployScript;
import kd.bos.metadata.deploy.DeployScriptBinder;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;

public class BizScriptServiceImpl {

	/** Files in SVN begin with the XML declaration, which the actions check before a submit. */
	private static final String XML_HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
	private static final String FILENAME = "filename";
	private static final String SCRIPT_TEXT = "scriptcontext_tag";

	/** The page's files: its design rows (number.dym) and their language rows (number.locale.dymx). */
	public String getPageContentByID(String formId) {
		return toFiles("pageobject", MetadataDao.getFormDeployFile(formId));
	}

	public String getAppContentByID(String appId) {
		return toFiles("appobject", MetadataDao.getAppDeployFile(appId));
	}

	public String getCloudContentByID(String cloudId) {
		return toFiles("cloudobject", MetadataDao.getCloudDeployFile(cloudId));
	}

	/** The script's number, app and stored text. */
	public String getScriptContentByID(String scriptId) {
		DynamicObject script = loadScript(scriptId);
		Map<String, Object> info = new HashMap<>();
		info.put("txt_scriptnumber", script.getString("number"));
		info.put("bizappid", script.getString("bizappid"));
		info.put("txt_scriptcontext_tag", script.getString(SCRIPT_TEXT));
		return SerializationUtils.toJsonString(Collections.singletonMap("scriptobject", info));
	}

	/** The stored text of the script that a file (number.ks) holds. */
	public String getScriptContentByFile(String fileContent) {
		return DeployScript.create(fileContent).getScripts().get(0).getString(SCRIPT_TEXT);
	}

	/** The script's file as it is with that text. */
	public String getNewScriptFileContent(String scriptId, String content) {
		DynamicObject script = loadScript(scriptId);
		script.set(SCRIPT_TEXT, content);
		DeployScript deploy = new DeployScript();
		deploy.getScripts().add(script);
		return XML_HEAD + deploy.toDeployFile(script.getString("number") + ".ks").getFileContent();
	}

	public boolean updateScriptContent(String scriptId, String content) {
		return DB.update(DBRoute.meta, "UPDATE T_META_PLUGINSCRIPT SET FSCRIPTCONTEXT_TAG = ? WHERE FID = ?",
				new Object[] { content, scriptId }) > 0;
	}

	/** Writes a page's file (its design rows or their language rows) back to the store. */
	public boolean updatePageContent(String formId, String content) {
		return !MetadataDao.deployMetadata(content, null, null).isEmpty();
	}

	/** Writes an app's file back to the store; the app row keeps its SVN path, which the files don't hold. */
	public boolean updateAppContent(String appId, String content) {
		String svnPath = BizAppServiceHelp.getSVNPathByAppId(appId);
		boolean updated = !MetadataDao.deployAppMetadata(content, null).isEmpty();
		DB.update(DBRoute.meta, "UPDATE T_META_BIZAPP SET FSVNPATH = ? WHERE FID = ?", new Object[] { svnPath, appId });
		return updated;
	}

	private static DynamicObject loadScript(String scriptId) {
		return BusinessDataReader.load(new Object[] { scriptId }, EntityMetadataCache.getDataEntityType(
				DeployScriptBinder.class.getResource("/SystemEntity/ScriptEntity.xml")), false)[0];
	}

	/** {key: {filename: the first file's name, filecontent: [{filename, filecontent}, ...]}} */
	private static String toFiles(String key, List<DeployFile> files) {
		List<Map<String, String>> contents = new ArrayList<>();
		for (DeployFile file : files) {
			Map<String, String> content = new LinkedHashMap<>();
			content.put(FILENAME, file.getFileName());
			content.put("filecontent", XML_HEAD + file.getFileContent());
			contents.add(content);
		}
		Map<String, Object> info = new LinkedHashMap<>();
		info.put(FILENAME, files.get(0).getFileName());
		info.put("filecontent", contents);
		Map<String, Object> result = new HashMap<>();
		result.put(key, info);
		return SerializationUtils.toJsonString(result);
	}
}
