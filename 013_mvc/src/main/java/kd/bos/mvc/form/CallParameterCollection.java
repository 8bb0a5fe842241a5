/*
 * A plain list of calls that adds nothing to ArrayList except its type.
 */
package kd.bos.mvc.form;

import java.util.ArrayList;

/**
 * 一组前端控件方法调用，作为一个指令的参数整体发送
 */
public class CallParameterCollection extends ArrayList<CallParameter> {

	private static final long serialVersionUID = 1L;
}
