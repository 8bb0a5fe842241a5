package kd.bos.list;

/**
 * The mobile user picker list: it reports the client's select, item select, back and search
 * actions to its select listeners the same way the organization picker does.
 */
public class UserList extends OrgList {
}
