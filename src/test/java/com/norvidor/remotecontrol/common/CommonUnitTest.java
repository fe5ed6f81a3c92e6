package com.norvidor.remotecontrol.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CommonUnitTest {

    /** The timer screens shift device times by the time difference; the result wraps round midnight. */
    @Test
    public void shiftedTimesWrapRoundMidnight() {
        long earlier = CommonUnit.changeDataToMill(0, 30) - CommonUnit.changeDataToMill(1, 0);
        assertEquals("23:30", CommonUnit.toTime(CommonUnit.getHourByMill(earlier), CommonUnit.getMinByMill(earlier)));
        long later = CommonUnit.changeDataToMill(23, 50) + CommonUnit.changeDataToMill(0, 20);
        assertEquals("00:10", CommonUnit.toTime(CommonUnit.getHourByMill(later), CommonUnit.getMinByMill(later)));
    }
}
