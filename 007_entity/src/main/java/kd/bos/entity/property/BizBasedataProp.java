/*
 * Basedata property that adds nothing but its own type and serial ID.
 */
package kd.bos.entity.property;

import kd.bos.script.annotations.KSObject;

/**
 * 业务基础资料属性
 */
@KSObject
public class BizBasedataProp extends BasedataProp {

	private static final long serialVersionUID = 3956957380441106266L;
}
