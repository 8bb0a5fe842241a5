/*
 * Declares an empty class with no members.
 */
package kd.bos.data;

public class XmlDataAccess {

}
