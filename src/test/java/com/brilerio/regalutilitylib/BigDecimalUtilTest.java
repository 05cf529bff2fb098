/*
 * Exercises BigDecimalUtil's double helpers, whose last two arguments are a legacy BigDecimal
 * rounding-mode int and the number of decimal places kept. Values are checked with zero tolerance,
 * so each result must be the exact double nearest the rounded decimal. Also covers refusal of
 * negative lengths, the strict greater-than compare, and thousands-grouped price text.
 */
package com.brilerio.regalutilitylib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;

import org.junit.Test;

public class BigDecimalUtilTest {
    /**
     * The int rounding-mode constant passed as each helper's mode argument.
     */
    private static final int UP = BigDecimal.ROUND_HALF_UP;

    @Test
    public void arithmeticIsRoundedToLength() {
        assertEquals(0.3, BigDecimalUtil.add(0.1, 0.2, UP, 2), 0);
        assertEquals(0.7, BigDecimalUtil.sub(1.0, 0.3, UP, 2), 0);
        assertEquals(3.63, BigDecimalUtil.mul(1.1, 3.3, UP, 2), 0);
        // 10 / 3 = 3.333..., kept to two places gives 3.33.
        assertEquals(3.33, BigDecimalUtil.div(10, 3, UP, 2), 0);
        // 10.4 - 2 × 3.5 = 3.4, which is already one place.
        assertEquals(3.4, BigDecimalUtil.remainder(10.4, 3.5, UP, 1), 0);
        assertEquals(2.35, BigDecimalUtil.round(2.345, UP, 2), 0);
        // ROUND_DOWN truncates, so 2.35 becomes 2.3 rather than 2.4.
        assertEquals(2.3, BigDecimalUtil.round(2.35, BigDecimal.ROUND_DOWN, 1), 0);
        // The decimal value is rounded, not its binary expansion (1.00499...).
        assertEquals(1.01, BigDecimalUtil.add(1.005, 0, UP, 2), 0);
        // Each operation leaves 1.005 unchanged, so all must round it half up to 1.01;
        // remainder(1.005, 2) is 1.005 because 1.005 < 2.
        assertEquals(1.01, BigDecimalUtil.sub(1.005, 0.0, UP, 2), 0);
        assertEquals(1.01, BigDecimalUtil.mul(1.005, 1, UP, 2), 0);
        assertEquals(1.01, BigDecimalUtil.div(1.005, 1, UP, 2), 0);
        assertEquals(1.01, BigDecimalUtil.remainder(1.005, 2, UP, 2), 0);
    }

    @Test
    public void negativeLengthIsRefused() {
        // Every helper, including round, must reject a length of -1 before computing.
        assertThrows(IllegalArgumentException.class, () -> BigDecimalUtil.add(1, 2, UP, -1));
        assertThrows(IllegalArgumentException.class, () -> BigDecimalUtil.sub(1.0, 2.0, UP, -1));
        assertThrows(IllegalArgumentException.class, () -> BigDecimalUtil.mul(1, 2, UP, -1));
        assertThrows(IllegalArgumentException.class, () -> BigDecimalUtil.div(1, 2, UP, -1));
        assertThrows(IllegalArgumentException.class, () -> BigDecimalUtil.remainder(1, 2, UP, -1));
        assertThrows(IllegalArgumentException.class, () -> BigDecimalUtil.round(1, UP, -1));
    }

    @Test
    public void compareIsTrueOnlyWhenGreater() {
        // 0.1 + 0.1 is the double 0.2, and 0.3 > 0.2 is true.
        assertTrue(BigDecimalUtil.compare(0.3, 0.1 + 0.1));
        // Equal values give false, so compare means strictly greater.
        assertFalse(BigDecimalUtil.compare(0.3, 0.3));
        assertFalse(BigDecimalUtil.compare(0.1, 0.3));
    }

    @Test
    public void formatPriceGroupsThousands() {
        assertEquals("1,234,567.89", BigDecimalUtil.formatPrice(1234567.891, 2));
        // Two places is a maximum: 1234567.5 prints ".5", not ".50".
        assertEquals("1,234,567.5", BigDecimalUtil.formatPrice(1234567.5, 2));
        // Zero places drops the fraction and rounds 1234567.5 up to 1,234,568.
        assertEquals("1,234,568", BigDecimalUtil.formatPrice(1234567.5, 0));
        // The one-argument overload prints a whole number with no decimals.
        assertEquals("1,234,567", BigDecimalUtil.formatPrice(1234567));
    }
}
