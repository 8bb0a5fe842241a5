// Stand-in for the platform's DebugInfo: the debug session a request belongs to, set only when debugging.
package kd.bos.debug;

public class DebugInfo {

	private String debugId;
	private boolean cmd;

	public DebugInfo(String debugId, boolean cmd) {
		this.debugId = debugId;
		this.cmd = cmd;
	}

	public String getDebugId() {
		return debugId;
	}

	public boolean isCmd() {
		return cmd;
	}
}
