/*
 * Checks three helpers: IsPhone's number test, SHA1's hex output and CountDownTimer's tick and
 * finish callbacks, the last driven by the inherited idleFor.
 */
package com.tiho.icefire04;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calvemex.account.util.CountDownTimer;
import com.calvemex.account.util.IsPhone;
import com.calvemex.account.util.SHA1;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class UtilTest extends AppTest {

    @Test
    public void phoneNumbersAreElevenDigitMainlandMobiles() {
        // Accepted numbers are 11 digits starting 13 or 19. A second digit of 2, ten or twelve
        // digits, a letter and the empty string are all refused.
        assertTrue(IsPhone.isChinaPhone("13800138000"));
        assertTrue(IsPhone.isChinaPhone("19912345678"));
        assertFalse(IsPhone.isChinaPhone("12800138000"));
        assertFalse(IsPhone.isChinaPhone("1380013800"));
        assertFalse(IsPhone.isChinaPhone("138001380001"));
        assertFalse(IsPhone.isChinaPhone("1380013800a"));
        assertFalse(IsPhone.isChinaPhone(""));
    }

    @Test
    public void sha1IsLowerCaseHex() {
        // These are the standard SHA-1 digests of "abc" and of empty input, so the output must be
        // 40 lowercase hex characters with no separators.
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", SHA1.encode("abc"));
        assertEquals("da39a3ee5e6b4b0d3255bfef95601890afd80709", SHA1.encode(""));
    }

    @Test
    public void countDownTicksEverySecondThenFinishes() {
        List<String> ticks = new ArrayList<>();
        new CountDownTimer(3, new CountDownTimer.ICountDownHandler() {
            @Override
            public void onTimer(int time) {
                ticks.add("" + time);
            }

            @Override
            public void onFinish() {
                ticks.add("finish");
            }
        }).start();
        // idleFor(0) runs only what is due now, so the first tick, 3, comes at start.
        idleFor(0);
        assertEquals("[3]", ticks.toString());
        // Two more steps give ticks 2 and 1. Finish comes one step after tick 1, and no tick 0 is
        // delivered.
        idleFor(2);
        assertEquals("[3, 2, 1]", ticks.toString());
        idleFor(1);
        assertEquals("[3, 2, 1, finish]", ticks.toString());
    }
}
