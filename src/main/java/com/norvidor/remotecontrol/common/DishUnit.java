/*
 * Builds infrared send strings for remote-control keys. init converts the fixed pulse timings into
 * hex pulse pairs. getSendCond picks a key's 16-bit pattern and a repeat count by button index,
 * and parseCode turns that into lead-plus-bit frames followed by an end code. The result is
 * prefixed with HZ and a payload length. init must run before getSendCond, because every frame is
 * built from the hex fields it fills.
 */
package com.norvidor.remotecontrol.common;

import com.norvidor.remotecontrol.udpcommunication.Other;

public class DishUnit {

	/**
	 * Each key code is a 16-character bit string. parseCode sends a '1' as the ONE pulse pair and
	 * any other character as the ZERO pair.
	 */
	private static final String CODE_information = "0000000000000000";
	private static final String CODE_ok = "0100000000000000";
	private static final String CODE_cancel = "0100100000000000";

	private static final String CODE_item_add = "0110100000000000";
	private static final String CODE_item_reduce = "0111100000000000";
	private static final String CODE_voice_add = "0110010000000001";
	private static final String CODE_voice_reduce = "0111010000000001";
	private static final String CODE_mute = "0101010000000001";

	/**
	 * CODE_input_source and CODE_main_menu hold identical bits. getSendCond tells them apart only
	 * by repeat count: two frames for index 3, three for index 4.
	 */
	private static final String CODE_input_source = "0010110000000000";
	private static final String CODE_main_menu = "0010110000000000";
	private static final String CODE_page_up = "0011110000010000";
	private static final String CODE_page_down = "0001110000010000";

	private static final String CODE_instant_watch = "0101100000000000";
	private static final String CODE_schedules = "0101000000000000";
	private static final String CODE_video = "0111110000000000";
	private static final String CODE_show_the_search = "1011010000000000";

	private static final String CODE_left = "0111000000000000";
	private static final String CODE_right = "0110000000000000";
	private static final String CODE_jump_back = "1101100000010000";
	private static final String CODE_jump_forward = "1101110000010000";

	private static final String CODE_lash_picture = "1110100000010000";
	private static final String CODE_swap = "1111010000010000";
	private static final String CODE_return = "0110110000000000";

	private static final String CODE_red = "0100110000000000";
	private static final String CODE_green = "1101010000000000";
	private static final String CODE_yellow = "1000100000000000";
	private static final String CODE_blue = "1000110000000000";
	private static final String CODE_dvr = "1110010000010000";
	private static final String CODE_bilingual = "1101000000010000";
	private static final String CODE_zreo = "0100010000000000";
	private static final String CODE_one = "0001000000000000";
	private static final String CODE_two = "0001010000000000";

	private static final String CODE_three = "0001100000000000";
	private static final String CODE_four = "0010000000000000";
	private static final String CODE_five = "0010010000000000";
	private static final String CODE_six = "0010100000000000";

	private static final String CODE_seven = "0011000000000000";
	private static final String CODE_eight = "0011010000000000";
	private static final String CODE_nine = "0011100000000000";

	private static final String CODE_star = "1001010000000000";
	private static final String CODE_pound = "1001100000000000";
	private static final String CODE_quick_turn = "1100100000010000";
	private static final String CODE_reverse = "1100010000010000";
	private static final String CODE_suspended = "1000000000000000";
	private static final String CODE_stop = "1000010000000000";
	private static final String CODE_play = "0000110000010000";
	private static final String CODE_close = "0000100000000000";
	private static final String CODE_sprite_location = "1110110000010000";
	private static final String CODE_SAT_ONE = "1010010000001000";
	private static final String CODE_SAT_TWO = "0000010000000000";

	/**
	 * Pulse lengths are in microseconds. init divides each by UNIT_US, so a changed value only
	 * takes effect after init runs again.
	 */
	private static final int LEAD_CODE_LOW_LEVEL = 6085;
	private static final int LEAD_CODE_UP_LEVEL = 440;
	private static final int ZERO_LOW_LEVEL = 2800;
	private static final int ZERO_UP_LEVEL = 382;
	private static final int ONE_LOW_LEVEL = 1600;
	private static final int ONE_UP_LEVEL = 453;
	private static final int END_CODE_LOW_LEVEL = 99880;
	private static final int END_CODE_UP_LEVEL = 454;

	/**
	 * Length of one timing unit in microseconds. Every pulse is sent as a count of this unit.
	 */
	private static final double UNIT_US = 30.5;

	/**
	 * Prefix put in front of every string getSendCond returns. It is not counted in the length
	 * field.
	 */
	private static String HZ = "3800";

	/**
	 * Hex pulse pairs filled by init. They stay null until init has run.
	 */
	private static String HEX_LED_CODE;
	private static String HEX_ZERO;
	private static String HEX_ONE;
	private static String HEX_END_CODE;

	// Pulse durations (in microseconds) are converted to rounded counts of UNIT_US,
	// high level first, then low level.
	public static void init() {
		// The + 0.5 before the int cast rounds to the nearest unit. For example, the lead high is
		// 440 / 30.5 = 14.43, giving 14. The lead low is 6085 / 30.5 = 199.51, giving 200. The ONE
		// pair gives 15 and 52, and the ZERO pair gives 13 and 92.
		HEX_LED_CODE = Other.tenTo16((int) (LEAD_CODE_UP_LEVEL / UNIT_US + 0.5))
				+ Other.tenTo16((int) (LEAD_CODE_LOW_LEVEL / UNIT_US + 0.5));
		HEX_ONE = Other.tenTo16((int) (ONE_UP_LEVEL / UNIT_US + 0.5))
				+ Other.tenTo16((int) (ONE_LOW_LEVEL / UNIT_US + 0.5));
		HEX_ZERO = Other.tenTo16((int) (ZERO_UP_LEVEL / UNIT_US + 0.5))
				+ Other.tenTo16((int) (ZERO_LOW_LEVEL / UNIT_US + 0.5));
		// Unlike the other pairs, the end code has "00" between its high and low counts. Its low
		// count is (int)(99880 / 30.5 + 0.5) = 3275, far larger than any other count.
		HEX_END_CODE = Other.tenTo16((int) (END_CODE_UP_LEVEL / UNIT_US + 0.5))
				+ "00"
				+ Other.tenTo16((int) (END_CODE_LOW_LEVEL / UNIT_US + 0.5));
	}

	/**
	 * Maps a button index from 0 to 48 to a key code and a repeat count, which is 2 for most keys.
	 * It returns HZ, then the payload length, then the payload.
	 */
	public static String getSendCond(int index) {
		String hexCode = null;
		switch (index) {
		case 0:
			// Index 0 puts two bursts in one payload: the SAT_ONE frame twice with its end code,
			// then the SAT_TWO frame three times with its own end code.
			hexCode = parseCode(CODE_SAT_ONE, 2);
			hexCode += parseCode(CODE_SAT_TWO, 3);
			break;
		case 1:
			hexCode = parseCode(CODE_mute, 2);
			break;
		case 2:
			// Close, like the main menu at index 4, repeats its frame three times instead of two.
			hexCode = parseCode(CODE_close, 3);
			break;
		case 3:
			hexCode = parseCode(CODE_input_source, 2);
			break;
		case 4:
			hexCode = parseCode(CODE_main_menu, 3);
			break;
		case 5:
			hexCode = parseCode(CODE_page_up, 2);
			break;
		case 6:
			hexCode = parseCode(CODE_page_down, 2);
			break;
		case 7:
			hexCode = parseCode(CODE_voice_add, 2);
			break;
		case 8:
			hexCode = parseCode(CODE_voice_reduce, 2);
			break;
		case 9:
			hexCode = parseCode(CODE_ok, 2);
			break;
		case 10:
			hexCode = parseCode(CODE_item_add, 2);
			break;
		case 11:
			hexCode = parseCode(CODE_left, 2);
			break;
		case 12:
			hexCode = parseCode(CODE_right, 2);
			break;
		case 13:
			hexCode = parseCode(CODE_item_reduce, 2);
			break;
		case 14:
			hexCode = parseCode(CODE_cancel, 2);
			break;
		case 15:
			hexCode = parseCode(CODE_return, 2);
			break;
		case 16:
			hexCode = parseCode(CODE_information, 2);
			break;
		case 17:
			hexCode = parseCode(CODE_schedules, 2);
			break;
		case 18:
			hexCode = parseCode(CODE_show_the_search, 2);
			break;
		case 19:
			hexCode = parseCode(CODE_instant_watch, 2);
			break;
		case 20:
			hexCode = parseCode(CODE_red, 2);
			break;
		case 21:
			hexCode = parseCode(CODE_green, 2);
			break;
		case 22:
			hexCode = parseCode(CODE_yellow, 2);
			break;
		case 23:
			hexCode = parseCode(CODE_blue, 2);
			break;
		case 24:
			hexCode = parseCode(CODE_jump_forward, 2);
			break;
		case 25:
			hexCode = parseCode(CODE_dvr, 2);
			break;
		case 26:
			hexCode = parseCode(CODE_jump_back, 2);
			break;
		case 27:
			hexCode = parseCode(CODE_reverse, 2);
			break;
		case 28:
			hexCode = parseCode(CODE_suspended, 2);
			break;
		case 29:
			hexCode = parseCode(CODE_quick_turn, 2);
			break;
		case 30:
			hexCode = parseCode(CODE_stop, 2);
			break;
		case 31:
			hexCode = parseCode(CODE_video, 2);
			break;
		case 32:
			hexCode = parseCode(CODE_play, 2);
			break;
		case 33:
			hexCode = parseCode(CODE_one, 2);
			break;
		case 34:
			hexCode = parseCode(CODE_two, 2);
			break;
		case 35:
			hexCode = parseCode(CODE_three, 2);
			break;
		case 36:
			hexCode = parseCode(CODE_four, 2);
			break;
		case 37:
			hexCode = parseCode(CODE_five, 2);
			break;
		case 38:
			hexCode = parseCode(CODE_six, 2);
			break;
		case 39:
			hexCode = parseCode(CODE_seven, 2);
			break;
		case 40:
			hexCode = parseCode(CODE_eight, 2);
			break;
		case 41:
			hexCode = parseCode(CODE_nine, 2);
			break;
		case 42:
			hexCode = parseCode(CODE_star, 2);
			break;
		case 43:
			hexCode = parseCode(CODE_zreo, 2);
			break;
		case 44:
			hexCode = parseCode(CODE_pound, 2);
			break;
		case 45:
			hexCode = parseCode(CODE_swap, 2);
			break;
		case 46:
			hexCode = parseCode(CODE_lash_picture, 2);
			break;
		case 47:
			hexCode = parseCode(CODE_sprite_location, 2);
			break;
		case 48:
			hexCode = parseCode(CODE_bilingual, 2);
			break;
		default:
			break;
		}
		// The length is hexCode.length() / 2, the number of two-character hex pairs. For example,
		// 40 characters give 20, which goes through Other.tenTo16 and then Other.sendToSize with
		// size 2. Callers must pass 0 to 48 so that hexCode is set before this line.
		return HZ
				+ Other.sendToSize(Other.tenTo16(hexCode.length() / 2), 2)
				+ hexCode;
	}

	/**
	 * Each frame is HEX_LED_CODE followed by one pulse pair per bit, and the frame repeats time
	 * times. The end code is appended only once, after the last repeat. With time = 2 and a 16-bit
	 * code, the output is lead + 16 pairs, lead + 16 pairs, then the end code.
	 */
	private static String parseCode(String str, int time) {
		StringBuffer frame = new StringBuffer(HEX_LED_CODE);
		for (int i = 0; i < str.length(); i++) {
			if (str.charAt(i) == '1') {
				frame.append(HEX_ONE);
			} else {
				frame.append(HEX_ZERO);
			}
		}
		// The frame is built once and reused for every repeat, so all copies are identical.
		StringBuffer cond = new StringBuffer("");
		for (int j = 0; j < time; j++)
			cond = cond.append(frame);
		cond.append(HEX_END_CODE);
		return cond.toString();
	}

}
