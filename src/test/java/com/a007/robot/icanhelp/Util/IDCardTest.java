/*
 * Checks IDCard.verify on 18-character identity numbers. Valid numbers pass, including a final X
 * in either case. Numbers with a wrong length, a letter among the digits, an impossible or future
 * birth date, or a wrong check digit are refused.
 */
package com.a007.robot.icanhelp.Util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IDCardTest {
    /**
     * verify is an instance method, so each test uses its own instance.
     */
    private final IDCard idCard = new IDCard();

    @Test
    public void acceptsRightNumbers() {
        assertTrue(idCard.verify("510104199805050024"));
        assertTrue(idCard.verify("11010519491231002X"));
        assertTrue(idCard.verify("11010519491231002x"));
    }

    @Test
    public void refusesWrongLengthLettersDatesAndCheckDigit() {
        // 17 characters, then 19 characters, then a letter in the middle.
        assertFalse(idCard.verify("51010419980505002"));
        assertFalse(idCard.verify("5101041998050500244"));
        assertFalse(idCard.verify("5101041998A5050024"));
        assertFalse(idCard.verify("510104199902290011"));  // 1999-02-29
        assertFalse(idCard.verify("510104209912310019"));  // born in the future
        assertFalse(idCard.verify("510104199805050025"));  // check digit should be 4
    }
}
