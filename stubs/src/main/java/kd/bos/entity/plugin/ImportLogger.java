// Stand-in for the platform's ImportLogger: the account of importing one file: rows read and failed, the messages by row, the rows saved, and the file of failed rows.
package kd.bos.entity.plugin;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ImportLogger {

	private String srcFile;
	private String errFile;
	private int total;
	private int failed;
	private int rowIndex;
	private int lastRowIndex;
	/** Sheet row ranges (begin, end) of the bills saved. */
	private List<int[]> delRows = new ArrayList<>();
	/** Row number (1 based) to the messages on that row. */
	private Map<Integer, List<ImportLog>> logs = new TreeMap<>();

	public ImportLogger() {
	}

	public ImportLogger(String srcFile) {
		this.srcFile = srcFile;
	}

	/** The exception with its stack trace, as text. */
	public static String formatException(Throwable e) {
		StringWriter writer = new StringWriter();
		e.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}

	public ImportLogger log(int row, String message) {
		logs.computeIfAbsent(row, r -> new ArrayList<>()).add(new ImportLog(message));
		return this;
	}

	public ImportLogger logAll(int row, List<ImportLog> rowLogs) {
		logs.computeIfAbsent(row, r -> new ArrayList<>()).addAll(rowLogs);
		return this;
	}

	/** Counts one more failed bill. */
	public ImportLogger fail() {
		failed++;
		return this;
	}

	/** Counts one more bill read. */
	public ImportLogger tick() {
		total++;
		return this;
	}

	public String getSrcFile() {
		return srcFile;
	}

	public void setSrcFile(String srcFile) {
		this.srcFile = srcFile;
	}

	public String getErrFile() {
		return errFile;
	}

	public void setErrFile(String errFile) {
		this.errFile = errFile;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getFailed() {
		return failed;
	}

	public void setFailed(int failed) {
		this.failed = failed;
	}

	public int getRowIndex() {
		return rowIndex;
	}

	public void setRowIndex(int rowIndex) {
		this.rowIndex = rowIndex;
	}

	public int getLastRowIndex() {
		return lastRowIndex;
	}

	public void setLastRowIndex(int lastRowIndex) {
		this.lastRowIndex = lastRowIndex;
	}

	public List<int[]> getDelRows() {
		return delRows;
	}

	public void setDelRows(List<int[]> delRows) {
		this.delRows = delRows;
	}

	public Map<Integer, List<ImportLog>> getLogs() {
		return logs;
	}

	public void setLogs(Map<Integer, List<ImportLog>> logs) {
		this.logs = logs;
	}

	/** The messages, a line each, after the row they were given on; empty without any. */
	@Override
	public String toString() {
		StringBuilder text = new StringBuilder();
		for (Map.Entry<Integer, List<ImportLog>> row : logs.entrySet()) {
			for (ImportLog log : row.getValue()) {
				text.append(row.getKey()).append(": ").append(log.getMsg()).append('\n');
			}
		}
		return text.toString();
	}

	/** One message of the import. */
	public static class ImportLog {

		private String msg;

		public ImportLog() {
		}

		public ImportLog(String msg) {
			this.msg = msg;
		}

		public String getMsg() {
			return msg;
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}
	}
}
