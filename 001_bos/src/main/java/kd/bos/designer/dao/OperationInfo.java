package kd.bos.designer.dao;

import java.util.ArrayList;
import java.util.List;

/**
 * What an export or check-in did: the files it wrote or committed and the errors it met.
 */
public class OperationInfo {
	private static final String LINE = "\r\n";

	private final List<String> filePath = new ArrayList<>();
	private final List<String> errorMessage = new ArrayList<>();

	public List<String> getFilePath() {
		return filePath;
	}

	public List<String> getErrorMessage() {
		return errorMessage;
	}

	public String getFilePathString() {
		return String.join(LINE, filePath);
	}

	public String getErrorMessageString() {
		return String.join(LINE, errorMessage);
	}
}
