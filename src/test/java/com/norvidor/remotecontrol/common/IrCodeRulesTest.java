package com.norvidor.remotecontrol.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The codes that the satellite (DishUnit) and media-box (MiUnit) pages build themselves. */
public class IrCodeRulesTest {

    @Test
    public void dishCodeIsLeadAndBitPairsRepeatedThenOneEnd() {
        DishUnit.init();
        // lead 14/200 units, one 15/52, zero 13/92, end 15 then 00 0ccb (3275)
        String ok = "0ec8" + "0d5c" + "0f34" + "0d5c".repeat(14);
        assertEquals("38004800" + ok + ok + "0f000ccb", DishUnit.getSendCond(9));

        // satellite: two sequences, each with its own end, counted together (178 bytes)
        String sat = DishUnit.getSendCond(0);
        assertTrue(sat.startsWith("3800b200"));
        assertEquals(8 + 178 * 2, sat.length());
        assertEquals(2, sat.split("0f000ccb", -1).length - 1);
    }

    @Test
    public void miCodeIsThreeFramesOfLetterPairsEndingInD() {
        MiUnit.init();
        // up: ABEFBEEFFBG then C, twice, and then D
        String keys = "2411" + "1525" + "1511" + "151b" + "1525" + "1511" + "1511" + "151b" + "151b" + "1525" + "152d";
        assertEquals("26004c00" + keys + "1501a7" + keys + "1501a7" + keys + "14000ccb", MiUnit.getSendCond(5));
        // return: ABEFBEEFGBF then I, twice, and then D; the same size as the other keys
        String ret = "2411" + "1525" + "1511" + "151b" + "1525" + "1511" + "1511" + "151b" + "152d" + "1525" + "151b";
        assertEquals("26004c00" + ret + "150194" + ret + "150194" + ret + "14000ccb", MiUnit.getSendCond(4));
    }
}
