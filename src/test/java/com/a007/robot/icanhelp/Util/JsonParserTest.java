/*
 * Checks that JsonParser.parseIatResult joins the first "w" of each "cw" list in the "ws" array,
 * in order, and gives an empty string when ws is empty.
 */
package com.a007.robot.icanhelp.Util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonParserTest {

    @Test
    public void joinsTheFirstCandidateOfEveryWord() {
        assertEquals("今天天气", JsonParser.parseIatResult("{\"sn\":1,\"ls\":false,\"ws\":[{\"cw\":[{\"w\":\"今天\"},{\"w\":\"金天\"}]},"
                + "{\"cw\":[{\"w\":\"天气\"}]}]}"));
        assertEquals("", JsonParser.parseIatResult("{\"sn\":2,\"ls\":true,\"ws\":[]}"));
    }
}
