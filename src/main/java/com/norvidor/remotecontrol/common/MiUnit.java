/*
 * Builds hex strings for infrared key presses. Each key is a pattern of letters, and each letter
 * stands for one high/low pulse pair stored as hex. init() fills the per-letter HEX_ fields.
 * getSendCond() picks a pattern by number and has parseCode() swap each letter for its hex piece.
 * The HEX_ fields are shared static state, so init() must run before any getSendCond() call.
 */
package com.norvidor.remotecontrol.common;

import com.norvidor.remotecontrol.udpcommunication.Other;

public class MiUnit {
	private static String HZ = "2600";
	private final static double UNIT_US = 30.5;

	/**
	 * The _H/_L pairs give each symbol's high and low time, and init() holds their pre-divided
	 * counts as literals. For example, A_L 530 / 30.5 ≈ 17.4 rounds to 17, so changing a duration
	 * here also means changing its literal in init().
	 */
	private final static int A_H = 1085;
	private final static int A_L = 530;

	private final static int B_H = 638;
	private final static int B_L = 1120;

	private final static int C_H = 638;
	private final static int C_L = 12900;

	private final static int D_H = 620;
	private final static int D_L = 99900;

	private final static int E_H = 638;
	private final static int E_L = 529;

	private final static int F_H = 640;
	private final static int F_L = 820;

	private final static int G_H = 640;
	private final static int G_L = 1383;

	private final static int H_H = 660;
	private final static int H_L = 10580;

	private final static int I_H = 640;
	private final static int I_L = 12320;

	private static String HEX_A;
	private static String HEX_B;
	private static String HEX_C;
	private static String HEX_D;
	private static String HEX_E;
	private static String HEX_F;
	private static String HEX_G;
	private static String HEX_H;
	private static String HEX_I;

	/**
	 * Each pattern is 36 letters: a 12-letter block repeated three times, with the last block
	 * ending in D instead of the block's own closing letter.
	 */
	private static final String CODE_OK = "ABEFBEEGFEGIABEFBEEGFEGIABEFBEEGFEGD";
	private static final String CODE_LEFT = "ABEFBEEBGFFIABEFBEEBGFFIABEFBEEBGFFD";
	private static final String CODE_RIGHT = "ABEFBEEGEEBIABEFBEEGEEBIABEFBEEGEEBD";
	private static final String CODE_UP = "ABEFBEEFFBGCABEFBEEFFBGCABEFBEEFFBGD";
	private static final String CODE_DOWN = "ABEFBEEFBBECABEFBEEFBBECABEFBEEFBBED";
	private static final String CODE_RETURN = "ABEFBEEFGBFIABEFBEEFGBFIABEFBEEFGBFD";

	private static final String CODE_V_A = "ABEFBEEGBEEIABEFBEEGBEEIABEFBEEGBEED";
	private static final String CODE_V_R = "ABEFBEEGGEFIABEFBEEGGEFIABEFBEEGGEFD";
	private static final String CODE_HOME = "ABEFBEEBEFBCABEFBEEBEFBCABEFBEEBEFBD";
	private static final String CODE_MENU = "ABEFBEEFEBBCABEFBEEFEBBCABEFBEEFEBBD";

	private static final String CODE_CLOSE = "AEGGEGEGEGGHAEGGEGEGEGGHAEGGEGEGEGGD";

	// Each symbol is a high and a low duration, given in units of UNIT_US (rounded), as hex
	public static void init() {
		HEX_A = Other.tenTo16(36) + Other.tenTo16(17);
		HEX_B = Other.tenTo16(21) + Other.tenTo16(37);
		HEX_C = Other.tenTo16(21) + Other.tenTo16(423);
		HEX_E = Other.tenTo16(21) + Other.tenTo16(17);
		HEX_F = Other.tenTo16(21) + Other.tenTo16(27);
		HEX_G = Other.tenTo16(21) + Other.tenTo16(45);
		HEX_H = Other.tenTo16(22) + Other.tenTo16(347);
		HEX_I = Other.tenTo16(21) + Other.tenTo16(404);
		// Only D puts a literal "00" between its two counts; 3275 comes from D_L 99900 / 30.5 ≈
		// 3275.4.
		HEX_D = Other.tenTo16(20) + "00" + Other.tenTo16(3275);
	}

	/**
	 * cond must be 0 to 10; any other value leaves conCode null, and the length call below throws
	 * NullPointerException.
	 */
	public static String getSendCond(int cond) {
		String conCode=null;
		switch (cond) {
		case 0:
			conCode = parseCode(CODE_CLOSE, 1);
			break;
		case 1:
			conCode = parseCode(CODE_HOME, 1);
			break;
		case 2:
			conCode = parseCode(CODE_MENU, 1);
			break;
		case 3:
			conCode = parseCode(CODE_OK, 1);
			break;
		case 4:
			conCode = parseCode(CODE_RETURN, 1);
			break;
		case 5:
			conCode = parseCode(CODE_UP, 1);
			break;
		case 6:
			conCode = parseCode(CODE_DOWN, 1);
			break;
		case 7:
			conCode = parseCode(CODE_LEFT, 1);
			break;
		case 8:
			conCode = parseCode(CODE_RIGHT, 1);
			break;
		case 9:
			conCode = parseCode(CODE_V_A, 1);
			break;
		case 10:
			conCode = parseCode(CODE_V_R, 1);
			break;
		}

		// The length field is half the hex code's character count, passed through Other.tenTo16
		// and Other.sendToSize with 2, and it sits between HZ and the code.
		return HZ + Other.sendToSize(Other.tenTo16(conCode.length() / 2), 2)
				+ conCode;
	}

	private static String parseCode(String code, int loop) {
		StringBuffer currCode = new StringBuffer("");
		for (int i = 0; i < code.length(); i++) {
			if (code.charAt(i) == 'A') {
				currCode.append(HEX_A);
			} else if (code.charAt(i) == 'B') {
				currCode.append(HEX_B);
			} else if (code.charAt(i) == 'C') {
				currCode.append(HEX_C);
			} else if (code.charAt(i) == 'E') {
				currCode.append(HEX_E);
			} else if (code.charAt(i) == 'F') {
				currCode.append(HEX_F);
			} else if (code.charAt(i) == 'G') {
				currCode.append(HEX_G);
			} else if (code.charAt(i) == 'H') {
				currCode.append(HEX_H);
			} else if (code.charAt(i) == 'I') {
				currCode.append(HEX_I);
			}else if (code.charAt(i) == 'D') {
				currCode.append(HEX_D);
			}
		}
		StringBuffer endCode = new StringBuffer("");
		for (int i = 0; i < loop; i++) {
			endCode = endCode.append(currCode);
		}
		return endCode.toString();
	}
}
