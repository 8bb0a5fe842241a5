/*
 * Mutable holder of one call's control key, method name and arguments, each set and read through
 * its own pair of accessors.
 */
package kd.bos.mvc.form;

/**
 * 一次前端控件方法调用：控件标识、方法名和参数
 */
public class CallParameter {

	private String key;
	private String methodname;
	private Object[] args;

	public String getkey() {
		return key;
	}

	public void setkey(String key) {
		this.key = key;
	}

	public String getmethodname() {
		return methodname;
	}

	public void setmethodname(String methodname) {
		this.methodname = methodname;
	}

	public Object[] getargs() {
		return args;
	}

	public void setargs(Object[] args) {
		this.args = args;
	}
}
