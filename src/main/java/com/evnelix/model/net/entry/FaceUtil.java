/*
 * Maps integer codes to face types and declares insertion-ordered, String-to-Integer maps for the
 * face sets.
 */
package com.evnelix.model.net.entry;

import java.util.LinkedHashMap;

public final class FaceUtil {
	public enum FaceType {
		NONE(-1), DefaultFace(0), BigFace_1(1), BigFace_2(2), DefaultGifFace(3);

		private int code = -1;

		private FaceType(int code) {
			this.code = code;
		}

		public final int getCode() {
			return this.code;
		}

		/**
		 * Does a linear scan over the constants. For example, 3 gives DefaultGifFace and 7 falls
		 * through to NONE. NONE's own code is -1, so -1 also gives NONE.
		 */
		public static FaceType valueOfDefault(int i) {
			for (FaceType type : FaceType.values()) {
				if (type.getCode() == i) {
					return type;
				}
			}
			return FaceType.NONE;
		}
	}

	/**
	 * LinkedHashMap keeps keys in the order they were put. The numbers passed in are only initial
	 * capacities.
	 */
	static LinkedHashMap<String, Integer> defaultFaceMap = new LinkedHashMap<String, Integer>(82);

	static LinkedHashMap<String, Integer> bigFaceMap = new LinkedHashMap<String, Integer>(82);

	static LinkedHashMap<String, Integer> defaultGifFaceMap = new LinkedHashMap<String, Integer>(60);

	static LinkedHashMap<String, Integer> bigGifFaceMap = new LinkedHashMap<String, Integer>(60);

}
