// Stand-in for the platform's AssignModEnum: how an assignment is applied.
package kd.bos.permission.enums;

public enum AssignModEnum {
}
