/*
 * Chooses whether a conversion records link relations (Link, 0) or only copies the data (OnlyCopy,
 * 1).
 */
package kd.bos.entity.botp;

import kd.bos.script.annotations.KSObject;

/**
 * 描述: 勾选记录关联关系类型，只复制还是记录关联.
 *
 **/
@KSObject
public enum  LinkRecordType {
    Link(0),
    OnlyCopy(1);
    int value;
    LinkRecordType(int value)
    {
        this.value=value;
    }
    public  int getValue(){return value;}
}
