// Stand-in for the platform's AI command invoker: runs one AI command on a form.
package kd.bos.form.aicommand;

public interface AICommandInvoker {

	void invoke();
}
