// Stand-in for the platform's IBalanceField: a field that carries a business data type for balance (account) tables.
package kd.bos.metadata.balance;

public interface IBalanceField {

	String getBizDataType();

	void setBizDataType(String bizDataType);
}
