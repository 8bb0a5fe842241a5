// Stand-in for the platform's FTCompare: how a full-text filter compares.
package kd.bos.fulltext;

public enum FTCompare {
	LIKE
}
