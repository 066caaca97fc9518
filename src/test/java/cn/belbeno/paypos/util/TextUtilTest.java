/*
 * Checks TextUtil's fen and yuan string conversions in both directions, and that unparsable or
 * null input gives null rather than a value.
 */
package cn.belbeno.paypos.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class TextUtilTest {

    @Test
    public void convertsBetweenFenAndYuanRoundingHalfUp() {
        assertEquals("12.50", TextUtil.fenToYuan("1250"));
        // 1.005 yuan is 100.5 fen, so half-up rounding must give 101.
        assertEquals(Integer.valueOf(101), TextUtil.yuanToFen("1.005"));
        assertNull(TextUtil.fenToYuan("abc"));
        assertNull(TextUtil.yuanToFen(null));
    }
}
