package kd.bos.list;

/**
 * 头像列表列对象
 */
public class AvatarListColumn extends PictureListColumn {

}
