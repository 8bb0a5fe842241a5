// Stand-in for the platform's FTDataType: the type of a full-text value.
package kd.bos.fulltext;

public enum FTDataType {
	STRING
}
