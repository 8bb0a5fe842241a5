// Stand-in for the platform's PersonQueryType: how the user service looks persons up.
package kd.bos.permission.model;

public enum PersonQueryType {
}
