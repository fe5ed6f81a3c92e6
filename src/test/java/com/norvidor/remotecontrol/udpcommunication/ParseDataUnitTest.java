/*
 * Checks ParseDataUnit's reading of device replies against hand-built hex strings: the timer
 * block, the week byte, the header's status and message type, and UDPAccesser's checksum. Headers
 * are built by NetHead.getNetHeadString through head, so the parsers must read fields at the
 * offsets NetHead writes them. Robolectric supplies the Context that the string resources and
 * UDPAccesser need.
 */
package com.norvidor.remotecontrol.udpcommunication;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.norvidor.remotecontrol.R;
import com.norvidor.remotecontrol.db.data.TimerInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the device jobs rest on: reply fields, timer block, weeks, statuses and checksum. */
@RunWith(RobolectricTestRunner.class)
public class ParseDataUnitTest {

    @Test
    public void timerBlockSplitsIntoCountAndRecords() {
        String record = "010a07001e3e0001";
        // The block is a four-byte count field followed by eight records, here one real record and
        // seven default ones, so the split gives the count plus eight record strings.
        String[] timers = ParseDataUnit.gettimerStr("01000000" + record + new TimerInfo().getTimer().repeat(7));
        assertEquals(9, timers.length);
        assertEquals("1", timers[0]);
        TimerInfo info = ParseDataUnit.getTimeDetail(timers[1]);
        assertEquals(record, info.getTimer());
        // The week is the record's second byte.
        assertEquals("0a", info.getWeek());
        assertTrue(info.stat());
        assertFalse(info.done());
    }

    @Test
    public void weekByteGivesDayNumbersAndNamesOrOnce() {
        Context context = RuntimeEnvironment.getApplication();
        // Each set bit of the week byte names one day: 0x0a has bits 1 and 3 set, 0x41 has bits 0
        // and 6, and a byte with no bits set gives the once-only string.
        assertEquals("1Mon 3Wed", ParseDataUnit.getweekLan("0a", context));
        assertEquals("0Sun 6Sat", ParseDataUnit.getweekLan("41", context));
        assertEquals(context.getString(R.string.nerver), ParseDataUnit.getweekLan("00", context));
    }

    @Test
    public void statusIsSignedAndResultRmIsTheMessageType() {
        // Both fields are read as two bytes, low byte first, and status is signed: fdff is 0xfffd,
        // which is -3, and eb03 is 0x03eb, which is 1003.
        assertEquals(0, ParseDataUnit.getStatus(head("0000", "6400")));
        assertEquals(-1, ParseDataUnit.getStatus(head("ffff", "6400")));
        assertEquals(-3, ParseDataUnit.getStatus(head("fdff", "6400")));
        assertEquals(1003, ParseDataUnit.getResultRM(head("0000", "eb03")));
        // A negative status makes both login parsers return null.
        assertNull(ParseDataUnit.getLoginResult(head("ffff", "6400")));
        assertNull(ParseDataUnit.getRemoteLoginResult(head("ffff", "6400")));
    }

    @Test
    public void checksumIsTheByteSumWithTheFieldAtZero() {
        UDPAccesser udpAccesser = new UDPAccesser(RuntimeEnvironment.getApplication());
        NetHead netHead = new NetHead();
        netHead.msg_type = "6400";
        netHead.mac = "b4430d000001";
        SocketSendData data = udpAccesser.checkSum(netHead.getNetHeadString() + "01020304");
        String hex = udpAccesser.parseData(data.getSendDta(), data.getLength());
        // 48 header bytes plus the four data bytes.
        assertEquals(52, data.getLength());
        // Hex characters 64 to 68 are bytes 32 and 33, where the sum is stored low byte first.
        assertEquals("7301", hex.substring(64, 68));
        // Summing a finished packet again gives the same bytes, so checkSum has to count the
        // checksum field as zero while it sums.
        assertArrayEquals(data.getSendDta(), udpAccesser.checkSum(hex).getSendDta());
    }

    private static String head(String status, String msgType) {
        NetHead netHead = new NetHead();
        netHead.status = status;
        netHead.msg_type = msgType;
        return netHead.getNetHeadString();
    }
}
