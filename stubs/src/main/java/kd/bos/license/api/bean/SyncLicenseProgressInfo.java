// Stand-in for the platform's SyncLicenseProgressInfo: progress of a licence user sync with the cloud (none runs here).
package kd.bos.license.api.bean;

public class SyncLicenseProgressInfo {
}
