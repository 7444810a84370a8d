/*
 * Checks the coordinate conversions, the distance formula and the timestamp format against fixed
 * expected values, without running any screen.
 */
package net.norlavia.newgps

import net.norlavia.newgps.utils.LatlngFormat
import net.norlavia.newgps.utils.MapUtils
import net.norlavia.newgps.utils.toDateStr
import java.text.SimpleDateFormat
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test

class ConversionTest {
    @Test
    fun wgsToGcjToBd09MatchesKnownPointsAndLeavesOutsideChina() {
        // public reference point
        assertArrayEquals(doubleArrayOf(39.91640428150164, 116.41024449916938), LatlngFormat.wgs2GCJ(39.915, 116.404), 1e-9)
        // BD09 is derived from the same WGS point and ends up further from the input than the GCJ
        // result above.
        assertArrayEquals(doubleArrayOf(39.922699552216216, 116.41662724378733), LatlngFormat.wgs2BD09(39.915, 116.404), 1e-9)
        // Outside China no offset is added.
        assertArrayEquals(doubleArrayOf(48.8584, 2.2945), LatlngFormat.wgs2GCJ(48.8584, 2.2945), 0.0)
    }

    @Test
    fun distanceIsInMetres() {
        assertEquals(0.0, MapUtils.getDistance(22.5, 114.0, 22.5, 114.0), 1e-9)
        // one degree on the 6371 km sphere
        assertEquals(111194.93, MapUtils.getDistance(22.0, 114.0, 23.0, 114.0), 0.01)
    }

    @Test
    fun timestampsShowTheAfternoonOnA24HourClock() {
        val t = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2020-01-01 15:04:05")!!.time
        // The hour 15 stays 15 in the output, where a 12-hour pattern would give 03.
        assertEquals("2020-01-01 15:04:05", t.toDateStr())
    }
}
