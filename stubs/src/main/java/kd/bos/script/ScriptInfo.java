// Stand-in for the platform's ScriptInfo: a script to run, by name, with its source.
package kd.bos.script;

public interface ScriptInfo {

	String getName();

	String getContent();
}
