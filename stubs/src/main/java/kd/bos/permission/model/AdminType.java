// Stand-in for the platform's AdminType: the kind of administrator a user is.
package kd.bos.permission.model;

public enum AdminType {
}
