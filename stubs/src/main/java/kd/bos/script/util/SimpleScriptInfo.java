// Stand-in for the platform's SimpleScriptInfo: a script given by its name and source; user scripts are the plug-in's own, the others the environment they run in.
package kd.bos.script.util;

import kd.bos.script.ScriptInfo;

public class SimpleScriptInfo implements ScriptInfo {

	private final String name;
	private final String content;
	private final boolean userScript;

	public SimpleScriptInfo(String name, String content, boolean userScript) {
		this.name = name;
		this.content = content;
		this.userScript = userScript;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getContent() {
		return content;
	}

	public boolean isUserScript() {
		return userScript;
	}
}
