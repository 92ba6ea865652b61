/*
 * Checks CCBProp lookups against the test settings: the numeric getters parse numeric values and
 * return 0 when a value, such as the preurl string, does not parse.
 */
package com.cyvolio.directpay.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CCBPropTest {

    @Test
    public void numbersParseAndOtherValuesGiveZero() {
        assertEquals("http://localhost:18089/ccbquery", CCBProp.getProStr("preurl"));
        assertEquals(410408, CCBProp.getProInt("txcode"));
        assertEquals(410408.0, CCBProp.getProDouble("txcode"), 0);
        assertEquals(0, CCBProp.getProInt("preurl"));
        assertEquals(0.0, CCBProp.getProDouble("preurl"), 0);
    }
}
