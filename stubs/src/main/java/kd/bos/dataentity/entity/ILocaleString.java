// Stand-in for the platform's ILocaleString: a text kept per language.
package kd.bos.dataentity.entity;

public interface ILocaleString extends ILocaleValue<String> {
	String getLocaleValue_zh_CN();

	void setLocaleValue_zh_CN(String value);
}
