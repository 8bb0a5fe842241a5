/*
 * Maps each drag side to the integer code that SplitContainer.hidePanel sends as dir.
 */
package kd.bos.form.control;

public enum SplitDirection {

	//表示从左侧拖拽
	left(0),
	
	//表示从右侧拖拽
	right(1),
	
	//表示从下侧拖拽
	down(2),
	
	//表示从上方拖拽
	up(3);
	
	private int value;
	
	SplitDirection(int value)
	{
		this.value = value;
	}
	
	public int getValue()
	{
		return value;
	}
}
