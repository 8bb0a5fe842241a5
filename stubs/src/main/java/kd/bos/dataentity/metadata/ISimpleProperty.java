// Stand-in for the platform's ISimpleProperty: a property holding a plain value (text, number, date...).
package kd.bos.dataentity.metadata;

public interface ISimpleProperty extends IDataEntityProperty {
	int getDbType();

	boolean isPrimaryKey();

	boolean isLocalizable();

	boolean isEncrypt();

	int getPrivacyType();

	void resetValue(Object dataEntity);
}
