/*
 * Maps integer codes to named constants, with NONE (-1) for any code that is not listed.
 */
package com.evnelix.control.reciver;

public enum AppReceiverType {
	NONE(-1),
	ART1(1),
	ART2(2),
	ART3(3),
	ART4(4),
	ART100(100),
	ART101(101),
	ART102(102),
	ART103(103),
	ART104(104),
	ART105(105),
	ART200(200),
	ART202(202),
	ART203(203),
	ART207(207),
	ART208(208),
	ART209(209),
	ART210(210),
	ART211(211),
	ART212(212),
	ART213(213);


	private int code=-1;
	private AppReceiverType(int code) {
		this.code=code;
	}
	public final int getCode() {
		return this.code;
	}

	/**
	 * Linear scan over all constants; a code with no match, such as 5 or 201, yields NONE rather
	 * than null, so callers can switch on the result without a null check.
	 */
	public static AppReceiverType valueOfDefault(int code) {
		for(AppReceiverType item: AppReceiverType .values()){
			if(item.getCode()==code)
				return item;
		}

		return NONE;
	}
}
