// Stand-in for the platform's DeployCategory: the kind of deploy step a deploy log line belongs to.
package kd.bos.service.upgrade.entity;

public enum DeployCategory {
	Package, Script, Dym, Xml
}
