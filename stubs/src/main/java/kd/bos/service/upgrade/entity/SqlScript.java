// Stand-in for the platform's SqlScript: one script file of an app in a deploy package: its file, SQL dialect, database route, statement separator, error level and upgrade plug-in.
package kd.bos.service.upgrade.entity;

import kd.bos.form.upgrade.IUpgradePlugin;

public class SqlScript {

	private String name;
	private String filePath;
	private String fileType = "sql";
	private String sqlType = "KSQL";
	private String dbKey;
	private String separator = ";";
	private String errorLevel;
	private IUpgradePlugin plugin;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	/** "sql", or "xml" for preinstalled data. */
	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	/** "KSQL" for any database, otherwise the database type the script is written for. */
	public String getSqlType() {
		return sqlType;
	}

	public void setSqlType(String sqlType) {
		this.sqlType = sqlType;
	}

	/** The route key of the database, or "all". */
	public String getDbKey() {
		return dbKey;
	}

	public void setDbKey(String dbKey) {
		this.dbKey = dbKey;
	}

	public String getSeparator() {
		return separator;
	}

	public void setSeparator(String separator) {
		this.separator = separator;
	}

	/** "error" when a failing statement stops the deploy. */
	public String getErrorLevel() {
		return errorLevel;
	}

	public void setErrorLevel(String errorLevel) {
		this.errorLevel = errorLevel;
	}

	public IUpgradePlugin getPlugin() {
		return plugin;
	}

	public void setPlugin(IUpgradePlugin plugin) {
		this.plugin = plugin;
	}
}
