/*
 * Enumerates the summing modes of a field mapping, each paired with an integer code from 0 to 6
 * that valueOf(int) maps back.
 */
package kd.bos.entity.botp;

import kd.bos.script.annotations.KSObject;

@KSObject
public enum FieldSumType {
	First(0),
	Sum(1),
	Average(2),
	Count(3),
	Max(4),
	Min(5),
	Join(6)
	;

	int value;

	FieldSumType(int value) {
		this.value = value;
	}
	public int getValue() {
		return value;
	}

	/**
	 * Any code outside 0 to 6, such as 9 or -1, falls back to First.
	 */
	public static FieldSumType valueOf(int value) {
		FieldSumType sumType = First;
		switch (value){
			case 0:
				sumType = First;
				break;
			case 1:
				sumType = Sum;
				break;
			case 2:
				sumType = Average;
				break;
			case 3:
				sumType = Count;
				break;
			case 4:
				sumType = Max;
				break;
			case 5:
				sumType = Min;
				break;
			case 6:
				sumType = Join;
				break;
		}
		return sumType;
	}
}
