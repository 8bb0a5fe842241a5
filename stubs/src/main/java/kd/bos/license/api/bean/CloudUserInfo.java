// Stand-in for the platform's CloudUserInfo: a user registered with the licence cloud (none here).
package kd.bos.license.api.bean;

public class CloudUserInfo {
}
