// Stand-in for the platform's JoinType: how a DataSet join matches rows.
package kd.bos.algo;

public enum JoinType {
	INNER
}
