/*
 * Basedata reference property adding no behavior beyond BasedataProp.
 */
package kd.bos.entity.property;

import kd.bos.script.annotations.KSObject;

@KSObject
public class CurrencyProp extends BasedataProp {
	    
	
	private static final long serialVersionUID = -81930092801582023L;
}
