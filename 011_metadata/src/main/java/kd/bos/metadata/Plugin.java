/*
 * Holds one plugin entry's settings as a plain bean, and the property attributes on its getters
 * let the data-entity layer read and write it by property name. Each setter stores its argument
 * with no checks. The inherit flag meets the IInheritFlag contract and starts out false.
 */
package kd.bos.metadata;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class Plugin implements IInheritFlag  {
	private String className;
	/**
	 * Starts false, which matches the DefaultValueAttribute("false") declared on isEnabled.
	 */
	private boolean enabled = false;
	private String description;
	private int rowKey;
	private int type = 0;
	private String script;
	private String fpk;	
	private String bizAppId;
	private String scriptFullName;
	private String scriptNumber;
	private String metadataId;
	private boolean isInherit = false;

	@SimplePropertyAttribute(name = "Description")
	public String getDescription(){
		return description;
	}
	
	public void setDescription(String description){
		this.description=description;
	}
	
	/**
	 * The class name is the only property here flagged as the primary key.
	 */
	@SimplePropertyAttribute(isPrimaryKey = true)
	public String getClassName(){
		return className;
	}
	
	public void setClassName(String className){
		this.className=className;
	}
	
	@SimplePropertyAttribute(name = "Enabled")
	@DefaultValueAttribute("false")
	public boolean isEnabled(){
		return enabled;
	}
	
	public void setEnabled(boolean enabled){
		this.enabled=enabled;
	}

	@SimplePropertyAttribute(name = "RowKey")
	public int getRowKey(){
		return rowKey;
	}
	
	public void setRowKey(int rowKey){
		this.rowKey=rowKey;
	}
	
	/**
	 * Script and type carry the attribute with no explicit name, unlike most other properties in
	 * this class.
	 */
	@SimplePropertyAttribute
	public String getScript(){
		return script;
	}
	
	public void setScript(String script){
		this.script=script;
	}

	@SimplePropertyAttribute
	public int getType(){
		return type;
	}
	
	public void setType(int type){
		this.type=type;
	}	
	
	@SimplePropertyAttribute(name = "FPK")
	public String getFpk(){
		return fpk;
	}
	
	public void setFpk(String fpk){
		this.fpk=fpk;
	}
	
	@SimplePropertyAttribute(name = "BizAppId")
	public String getBizAppId(){
		return bizAppId;
	}
	
	public void setBizAppId(String bizAppID){
		this.bizAppId=bizAppID;
	}
	
	/**
	 * This property is exposed under the name ScriptFullNumber, not ScriptFullName, so any stored
	 * data uses that key.
	 */
	@SimplePropertyAttribute(name = "ScriptFullNumber")
	public String getScriptFullName(){
	    return scriptFullName;
	}
	
	public void setScriptFullName(String scriptFullName){
	    this.scriptFullName=scriptFullName;
	}
	
	@SimplePropertyAttribute(name = "ScriptNumber")
	public String getScriptNumber(){
	    return scriptNumber;
	}
	
	public void setScriptNumber(String scriptNumber){
	    this.scriptNumber=scriptNumber;
	}
	
	/**
	 * Neither metadataId nor the inherit flag carries a SimplePropertyAttribute, so neither is
	 * exposed as a property here.
	 */
	public String getMetadataId() {
		return metadataId;
	}

	public void setMetadataId(String value) {
		metadataId = value;
	}

	@Override
	public boolean isInherit() {
		return isInherit;
	}

	@Override
	public void setInherit(boolean value) {
		isInherit = value;
    }
    
}
