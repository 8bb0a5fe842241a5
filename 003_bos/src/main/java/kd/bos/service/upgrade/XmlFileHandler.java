/*
 * Turns a package's datamodel.xml into one DeployInfo. readXml parses the file and fills the
 * package fields, then for each app collects its scripts, preinstalled data folders and metadata
 * folders and logs their counts. setIsv and setUndo must be called before readXml, because it
 * copies isv into the result and filters scripts on undo. getDeployInfo returns null until readXml
 * has run.
 */
package kd.bos.service.upgrade;

import java.io.File;
import java.util.Date;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.service.upgrade.entity.DeployAppInfo;
import kd.bos.service.upgrade.entity.DeployCategory;
import kd.bos.service.upgrade.entity.DeployInfo;
import kd.bos.service.upgrade.entity.DeployLog;
import kd.bos.service.upgrade.entity.DeployScriptInfo;
import kd.bos.service.upgrade.entity.SqlScript;

/**
 * Reads the deploy information of a package from the datamodel.xml of its datamodel folder:
 *
 * <pre>
 * &lt;datamodel name="..." fileName="..."&gt;
 *   &lt;app id="app number" ver="..."&gt;
 *     &lt;script file="path" sqlType="KSQL" dbKey="route" separator=";" errorLevel="error"
 *             plugin="upgrade service class" bigTable="false" undo="false"/&gt;
 *     &lt;xml dir="folder of preinstalled data files"/&gt;
 *     &lt;meta dir="folder of metadata files"/&gt;
 *   &lt;/app&gt;
 * &lt;/datamodel&gt;
 * </pre>
 *
 * Paths are relative to the datamodel folder. The task's full version "v.r.iteration" gives the
 * package's version "v.r" and iteration. An undo deploy reads the scripts marked undo="true", any
 * other deploy the rest.
 */
class XmlFileHandler {

	private final long taskId;
	private final String fullVer;
	private String isv;
	private boolean undo;
	private DeployInfo deployInfo;

	XmlFileHandler(long taskId, String fullVer) {
		this.taskId = taskId;
		this.fullVer = fullVer;
	}

	void setIsv(String isv) {
		this.isv = isv;
	}

	void setUndo(boolean undo) {
		this.undo = undo;
	}

	DeployInfo getDeployInfo() {
		return deployInfo;
	}

	void readXml(String dataModelPath) throws Exception {
		File dir = new File(dataModelPath);
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File(dir, "datamodel.xml"));
		Element root = doc.getDocumentElement();
		deployInfo = new DeployInfo();
		deployInfo.setId(taskId);
		// Splits at the last dot: "8.0.3" gives version "8.0" and iteration "3", while "8" with no
		// dot gives version "8" and iteration "".
		int cut = fullVer.lastIndexOf('.');
		deployInfo.setVer(cut < 0 ? fullVer : fullVer.substring(0, cut));
		deployInfo.setIteration(cut < 0 ? "" : fullVer.substring(cut + 1));
		deployInfo.setName(root.getAttribute("name"));
		deployInfo.setFileName(root.getAttribute("fileName"));
		deployInfo.setIsv(isv);
		deployInfo.setExecTime(new Date());
		// getElementsByTagName matches descendants at any depth in document order, not only direct
		// children, so nested elements of these names are read too.
		NodeList apps = root.getElementsByTagName("app");
		for (int i = 0; i < apps.getLength(); i++) {
			Element app = (Element) apps.item(i);
			// A blank or missing ver falls back to the package version, so an app in package
			// "8.0.3" without ver is at "8.0".
			String ver = StringUtils.isBlank(app.getAttribute("ver")) ? deployInfo.getVer() : app.getAttribute("ver");
			DeployAppInfo appInfo = new DeployAppInfo(app.getAttribute("id").trim().toLowerCase(), ver);
			deployInfo.addApp(appInfo);
			readScripts(dir, app, appInfo);
			NodeList xmls = app.getElementsByTagName("xml");
			for (int j = 0; j < xmls.getLength(); j++) {
				// Folders resolve against the datamodel folder and are stored as path strings;
				// nothing here checks that they exist.
				appInfo.getXmlFileList().add(new File(dir, ((Element) xmls.item(j)).getAttribute("dir")).getPath());
			}
			NodeList metas = app.getElementsByTagName("meta");
			for (int j = 0; j < metas.getLength(); j++) {
				appInfo.getMetaFileList().add(new File(dir, ((Element) metas.item(j)).getAttribute("dir")).getPath());
			}
			DeployLog.info(taskId, fullVer, DeployCategory.Package, String.format("app %s: %s scripts, %s data folders, %s metadata folders",
					appInfo.getName(), appInfo.getScriptInfoList().size(), appInfo.getXmlFileList().size(),
					appInfo.getMetaFileList().size()));
		}
	}

	private void readScripts(File dir, Element app, DeployAppInfo appInfo) {
		NodeList scripts = app.getElementsByTagName("script");
		for (int j = 0; j < scripts.getLength(); j++) {
			Element script = (Element) scripts.item(j);
			// A missing undo attribute parses as false, so a normal deploy takes those scripts and
			// an undo deploy skips them; when undo is set, only scripts marked undo="true" are
			// kept.
			if (undo != Boolean.parseBoolean(script.getAttribute("undo"))) {
				continue;
			}
			File file = new File(dir, script.getAttribute("file"));
			SqlScript sqlScript = new SqlScript();
			sqlScript.setName(file.getName());
			sqlScript.setFilePath(file.getPath());
			// The type follows the file extension, case-insensitively: "A.XML" is xml, anything
			// else is sql.
			sqlScript.setFileType(file.getName().toLowerCase().endsWith(".xml") ? "xml" : "sql");
			// Only attributes present on the element are copied, so the SqlScript keeps its own
			// values where the XML is silent, instead of receiving the empty string that
			// getAttribute returns for a missing attribute.
			setIfPresent(script, "sqlType", sqlScript::setSqlType);
			setIfPresent(script, "dbKey", sqlScript::setDbKey);
			setIfPresent(script, "separator", sqlScript::setSeparator);
			setIfPresent(script, "errorLevel", sqlScript::setErrorLevel);
			if (StringUtils.isNotBlank(script.getAttribute("plugin"))) {
				StandUpgradePlugin plugin = new StandUpgradePlugin();
				// The cloud is passed empty, so the plug-in's qualified name reads "/app/class".
				plugin.setDispatchParams("", appInfo.getName(), script.getAttribute("plugin"));
				sqlScript.setPlugin(plugin);
			}
			DeployScriptInfo scriptInfo = new DeployScriptInfo();
			// Each script gets a fresh global id, and entryId ties it back to its app's id.
			scriptInfo.setId(DB.genGlobalLongId());
			scriptInfo.setEntryId(appInfo.getId());
			scriptInfo.setAppId(appInfo.getName());
			scriptInfo.setVer(appInfo.getVer());
			scriptInfo.setFileName(sqlScript.getName());
			scriptInfo.setBigTable(Boolean.parseBoolean(script.getAttribute("bigTable")));
			scriptInfo.setSqlScript(sqlScript);
			appInfo.getScriptInfoList().add(scriptInfo);
		}
	}

	private static void setIfPresent(Element element, String attribute, java.util.function.Consumer<String> setter) {
		if (element.hasAttribute(attribute)) {
			setter.accept(element.getAttribute(attribute));
		}
	}
}
