/*
 * Wraps one DynamicObject, which is a bill header or an entry or subentry row, together with its
 * place in a batch: the bill's index, its row index, its subrow index and the bill number. It also
 * holds a concurrent side map for values that the object's type has no property for. getValue
 * reads the side map before the object, while setValue writes to the object's property when one
 * exists and only otherwise to the side map. Every constructor delegates to the five-argument one.
 */
package kd.bos.entity;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.validate.ValidataErrorCode;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

/**
 * {@link ExtendedDataEntity}表示已经被处理，有唯一标识的元素<br>
 * ExtendedDataEntity is extended of DynamicObject, can identify changed DynamicObject and
 * its index in the origin DynamicObjectCollection<br>
 * ExtendedDataEntity contains infomations for validate, save, etc.
 * 
 *
 */
@KSObject
public class ExtendedDataEntity {

	/**
	 * 实体项原索引
	 */
	private int dataEntityIndex;

	/**
	 * 行原索引，主实体为0，分录为对应行的索引
	 */
	private int rowIndex;
	//二级分录行索引
	private int subRowIndex;

	/**
	 * 动态实体对象
	 */
	private DynamicObject dataEntity;
	
	/**
	 * 单据号
	 */
	private String billNo;
	
	private ConcurrentMap<String, Object> _extendedObjects;
	
	/**
	 * 校验错误码，存放枚举对象
	 */
	private ValidataErrorCode validataErrorCode;

	public ExtendedDataEntity(DynamicObject dataEntity, int dataEntityIndex, int rowIndex) {
		// Defaults subRowIndex to 0 and the bill number to an empty string.
		this(dataEntity, dataEntityIndex, rowIndex, 0, "");
	}

	public ExtendedDataEntity(DynamicObject dataEntity, int dataEntityIndex, int rowIndex,
			String billNo) {
		this(dataEntity, dataEntityIndex, rowIndex, 0, billNo);
	}

    /**
     * The object must be non-null and both indexes must be non-negative, otherwise a KDException
     * is thrown. subRowIndex is not checked, and billNo may be null.
     */
    public ExtendedDataEntity(DynamicObject dataEntity, int dataEntityIndex, int rowIndex,int subRowIndex,
                              String billNo) {
        if (dataEntity == null) {
            throw new KDException(BosErrorCode.variableNotValid, "obj");
        }
        if (dataEntityIndex < 0) {
            throw new KDException(BosErrorCode.variableNotValid, "dataEntityIndex");
        }
        if (rowIndex < 0) {
            throw new KDException(BosErrorCode.variableNotValid, "rowIndex");
        }
        this.dataEntity = dataEntity;
        this.dataEntityIndex = dataEntityIndex;
        this.rowIndex = rowIndex;
        this.subRowIndex = subRowIndex;
        this.billNo = billNo;
        this._extendedObjects = new ConcurrentHashMap<String, Object>();
    }

	/**
	 * 兼容构造函数，入参billStatusKey、forbidStatusKey未使用
	 * @param dataEntity
	 * @param dataEntityIndex
	 * @param rowIndex
	 * @param billNo
	 * @param billStatusKey
	 * @param forbidStatusKey
	 */
	public ExtendedDataEntity(DynamicObject dataEntity, 
			int dataEntityIndex,int rowIndex, String billNo,
			String billStatusKey, String forbidStatusKey) {
		this(dataEntity, dataEntityIndex, rowIndex, 0, billNo);
	}

	/**
	 * 兼容构造函数，入参billStatusKey、forbidStatusKey未使用
	 * @param dataEntity
	 * @param dataEntityIndex
	 * @param rowIndex
	 * @param subRowIndex
	 * @param billNo
	 * @param billStatusKey
	 * @param forbidStatusKey
	 */
	public ExtendedDataEntity(DynamicObject dataEntity, int dataEntityIndex,
							  int rowIndex, int subRowIndex, String billNo,String billStatusKey, String forbidStatusKey) {
		this(dataEntity, dataEntityIndex, rowIndex, subRowIndex, billNo);
	}

	/**
	 * 实体在数据包中的索引
	 */
	@KSMethod
    public int getDataEntityIndex() {
        return dataEntityIndex;
    }

    public void setDataEntityIndex(int dataEntityIndex) {
        this.dataEntityIndex = dataEntityIndex;
    }

	/**
	 * 实体所在行索引
	 */
	@KSMethod
    public int getRowIndex() {
        return rowIndex;
    }

    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

	/**
	 * 实体二级分录所在行索引
	 */
	@KSMethod
	public int getSubRowIndex() {
    	return subRowIndex;
	}

	public void setSubRowIndex(int subRowIndex) {
    	this.subRowIndex = subRowIndex;
	}
	
	/**
	 * 单据编号
	 */
	@KSMethod
    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

	/**
	 * 实体类
	 */
	@KSMethod
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    public void setDataEntity(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

	/**
	 * 根据分录返回最顶级的主单据的PK
	 * @return
	 */
	public Object getBillPkId(){
    	// Climbs the parent chain to the root; for example a subentry row goes to its entry row
    	// and then to the bill, and the bill's primary key is returned.
    	DynamicObject parentObj = dataEntity;
    	while(parentObj.getParent() != null){
    		parentObj = (DynamicObject)parentObj.getParent();
    	}
    	return parentObj.getPkValue();
    }
	
	/**
	 * 获取对象的属性值
	 * @param name [属性的现实名，如：a.b.c]
	 * @return 属性值
	 */
	public Object getObjectByName(String name){
		return getValue(name);
	}
	
	/**
	 * 根据属性名设置其相应的值
	 * @param name [属性的现实名，如：a.b.c]
	 * @param value [相应的值]
	 */
	public void setObjectByName(String name,Object value){
		setValue(name, value);
	}

	/**
	 * 获取属性值
	 * 扩展属性优先
	 */
	@KSMethod
	public Object getValue(String name){
		// A null or empty name throws a KDException rather than returning null.
		if(StringUtils.isEmpty(name)){
			throw new KDException(BosErrorCode.variableNotValid, "name");
		}
		// A name found in the side map takes priority over the object's property of the same name.
		if(_extendedObjects.containsKey(name)){
			return _extendedObjects.get(name);
		} else {
			IDataEntityProperty prop = this.dataEntity.getDynamicObjectType().getProperty(name);
			if (prop == null)
				return null;
			// A name that is in neither the side map nor the type gives null.
			return prop.getValue(this.dataEntity);
		}
	}
	
	/**
	 * 设置属性值
	 */
	@KSMethod
	public void setValue(String name, Object value){
		// A name without a property is stored in the ConcurrentHashMap, which rejects null values,
		// so setting null for such a name throws NullPointerException.
		IDataEntityProperty property = this.dataEntity.getDataEntityType().getProperties().get(name);
		if (property != null) {
			property.setValue(this.dataEntity, value);
		} else {
			_extendedObjects.put(name, value);
		}
	}

	/**
	 * 获取校验错误码
	 * @return 校验错误对象
	 */
	public ValidataErrorCode getValidataErrorCode() {
		return validataErrorCode;
	}

	/**
	 * 设置校验错误码
	 * @param validataErrorCode 校验错误对象
	 */
	public void setValidataErrorCode(ValidataErrorCode validataErrorCode) {
		this.validataErrorCode = validataErrorCode;
	}
}
