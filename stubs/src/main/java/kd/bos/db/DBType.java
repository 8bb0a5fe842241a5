// Stand-in for the platform's DBType: the kinds of database; the embedded H2 runs in SQL Server mode.
package kd.bos.db;

public enum DBType {
	Oracle, DM, MySQL, PostgreSQL, SQLServer
}
