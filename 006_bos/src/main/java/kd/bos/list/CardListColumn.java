package kd.bos.list;

/**
 * 卡片列表列对象
 * 
 */
public class CardListColumn extends ListColumn {
}
