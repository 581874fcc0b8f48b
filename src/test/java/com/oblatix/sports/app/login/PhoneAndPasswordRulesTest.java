package com.oblatix.sports.app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.oblatix.sports.app.mgt.LocalValidate;
import com.videogo.exception.ExtraException;

import org.junit.Test;

/**
 * The phone and password rules of the register, retrieve and modify-password steps, on the text
 * as those screens hold it.
 */
public class PhoneAndPasswordRulesTest {

    @Test
    public void phoneFieldIsFormattedAndStillRecognised() {
        // BaseVerifyActivity shows the number grouped; getPhone() returns it with the spaces.
        String shown = PhoneNoUtil.formatPhoneNo("13800138000");
        assertEquals("138 0013 8000", shown);
        assertEquals("13800138000", PhoneNoUtil.stripSpaces(shown));
        assertTrue(ValidateUtil.isPhoneNumber(shown));
        // A user name or a short or foreign-prefixed number is not a phone number.
        assertFalse(ValidateUtil.isPhoneNumber("runner01"));
        assertFalse(ValidateUtil.isPhoneNumber("1380013800"));
        assertFalse(ValidateUtil.isPhoneNumber("12800138000"));
    }

    @Test
    public void weakPasswordsAreCaughtInTheStepsOrder() {
        assertTrue(ValidateUtil.isSameCharacters("111111"));
        assertTrue(ValidateUtil.isAllDigits("123456"));
        assertTrue(ValidateUtil.isAllLetters("abcdef"));
        String good = "abc123";
        assertFalse(ValidateUtil.isAllSameCharacter(good));
        assertFalse(ValidateUtil.isAllDigit(good));
        assertFalse(ValidateUtil.isAllLetter(good));
    }

    /** The codes PswSecurityActivity maps to its messages and fields. */
    @Test
    public void modifyPasswordChecksReportTheFieldAndTheFault() {
        LocalValidate validate = new LocalValidate();
        validate.validateModifyPassword("abc123", "xyz789", "xyz789");
        assertEquals(410007, codeOf(validate, "", "xyz789", "xyz789"));
        assertEquals(410013, codeOf(validate, "abc123", "xy7", "xy7"));
        assertEquals(410015, codeOf(validate, "abc123", "111111", "111111"));
        assertEquals(410017, codeOf(validate, "abc123", "xyz789", ""));
        assertEquals(410018, codeOf(validate, "abc123", "xyz789", "xyz780"));
    }

    private static int codeOf(LocalValidate validate, String oldPwd, String newPwd, String again) {
        try {
            validate.validateModifyPassword(oldPwd, newPwd, again);
        } catch (ExtraException e) {
            return e.getErrorCode();
        }
        return 0;
    }
}
