package com.norvidor.remotecontrol.udpcommunication;

import android.content.Context;

import com.norvidor.remotecontrol.R;
import com.norvidor.remotecontrol.db.data.TimerInfo;

/**
 * Reads the device replies (hex strings). The 96-character header is NetHead; a login or status
 * reply goes on with the 8-character status, the 136-character timer block, the 126-character
 * name and the 2-character lock (368 in all).
 */
public class ParseDataUnit {
	private static final int HEAD_LENGTH = 96;
	private static final int BLOCK_LENGTH = 368;

	/**
	 * The header's status as a signed 16-bit number: 0 is success, -1 to -4 the errors of
	 * Other.returnError.
	 */
	public static int getStatus(String result) {
		return (short) Other.hexto10(result.substring(68, 72));
	}

	/**
	 * The header's message type as a number: 1002 when a blaster has entered study, 1003 when it
	 * returns a learned code.
	 */
	public static int getResultRM(String result) {
		return Other.hexto10(result.substring(76, 80));
	}

	/**
	 * A switch's login or status reply: 0 magic, 1 switch status (decimal), 2 timer block, 4 name,
	 * 6 lock; 3 and 5 are not used and stay null. Null when the reply is shorter.
	 */
	public static String[] getLoginResult(String result) {
		if (result == null || result.length() < BLOCK_LENGTH) {
			return null;
		}
		String[] re = new String[7];
		re[0] = result.substring(0, 16);
		re[1] = String.valueOf(Other.hexto10(result.substring(96, 104)));
		re[2] = result.substring(104, 240);
		re[4] = Other.decode(result.substring(240, 366));
		re[6] = result.substring(366, 368);
		return re;
	}

	/**
	 * A blaster's login reply: 0 magic, 1 temperature text (the status field holds the degrees).
	 * Null when the reply is shorter.
	 */
	public static String[] getRemoteLoginResult(String result) {
		if (result == null || result.length() < HEAD_LENGTH + 8) {
			return null;
		}
		return new String[] { result.substring(0, 16),
				Other.hexto10(result.substring(96, 104)) + "\u2103" };
	}

	/**
	 * Splits the timer block "0" + count + "000000" + eight 16-character records: element 0 is the
	 * count, the records follow from element 1.
	 */
	public static String[] gettimerStr(String timer) {
		if (timer == null || timer.length() < 8) {
			return new String[] { "0" };
		}
		int records = (timer.length() - 8) / 16;
		String[] re = new String[records + 1];
		re[0] = String.valueOf(Integer.parseInt(timer.substring(0, 2)));
		for (int i = 0; i < records; i++) {
			re[i + 1] = timer.substring(8 + i * 16, 24 + i * 16);
		}
		return re;
	}

	/**
	 * One 16-character record: enable, week, on hour, on minute, off hour, off minute, start,
	 * done, one byte each.
	 */
	public static TimerInfo getTimeDetail(String record) {
		TimerInfo info = new TimerInfo();
		info.setEnable(record.substring(0, 2));
		info.setWeek(record.substring(2, 4));
		info.setOn_hour(record.substring(4, 6));
		info.setOn_min(record.substring(6, 8));
		info.setOff_hour(record.substring(8, 10));
		info.setOff_min(record.substring(10, 12));
		info.setStart(record.substring(12, 14));
		info.setDone(record.substring(14, 16));
		return info;
	}

	/**
	 * The week byte (bit 0 Sunday ... bit 6 Saturday) as text: each set day as its number (0 for
	 * Sunday, as Date.getDay) and short name, e.g. "1Mon 3Wed"; no day set gives the "never" text.
	 */
	public static String getweekLan(String week, Context context) {
		int days = Integer.parseInt(week, 16) & 0x7f;
		if (days == 0) {
			return context.getString(R.string.nerver);
		}
		int[] names = { R.string.sunday_mini, R.string.monday_mini, R.string.tuesday_mini,
				R.string.wednesday_mini, R.string.thursday_mini, R.string.friday_mini,
				R.string.saturday_mini };
		StringBuilder re = new StringBuilder();
		for (int i = 0; i < 7; i++) {
			if ((days & (1 << i)) != 0) {
				re.append(re.length() == 0 ? "" : " ").append(i).append(context.getString(names[i]));
			}
		}
		return re.toString();
	}
}
