// Stand-in for the platform's FieldInfo: a column of a database table, by name and type.
package kd.bos.db;

public class FieldInfo {
}
