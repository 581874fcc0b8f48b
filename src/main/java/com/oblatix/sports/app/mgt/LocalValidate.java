package com.oblatix.sports.app.mgt;

import com.oblatix.sports.app.login.ValidateUtil;
import com.videogo.exception.ExtraException;

/**
 * Checks the password fields of the modify-password screen before anything is sent. Each failure
 * throws ExtraException with the code that PswSecurityActivity maps to a message and a field:
 * 410007-410010 old password, 410012-410015 new password, 410017-410018 confirmation.
 */
public class LocalValidate {

	public static final int PASSWORD_MIN_LENGTH = 6;
	public static final int PASSWORD_MAX_LENGTH = 16;

	public void validateOldPassword(String password) throws ExtraException {
		validatePassword(password, 410007);
	}

	public void validateNewPassword(String password) throws ExtraException {
		validatePassword(password, 410012);
	}

	public void validateModifyPassword(String oldPassword, String newPassword, String confirmPassword)
			throws ExtraException {
		validateOldPassword(oldPassword);
		validateNewPassword(newPassword);
		if (confirmPassword == null || confirmPassword.length() == 0) {
			throw new ExtraException("confirm password is empty", 410017);
		}
		if (!confirmPassword.equals(newPassword)) {
			throw new ExtraException("passwords differ", 410018);
		}
	}

	/** Codes from base: empty, base+1 too short, base+2 too long, base+3 one repeated character. */
	private void validatePassword(String password, int base) throws ExtraException {
		if (password == null || password.length() == 0) {
			throw new ExtraException("password is empty", base);
		}
		if (password.length() < PASSWORD_MIN_LENGTH) {
			throw new ExtraException("password too short", base + 1);
		}
		if (password.length() > PASSWORD_MAX_LENGTH) {
			throw new ExtraException("password too long", base + 2);
		}
		if (ValidateUtil.isSameCharacter(password)) {
			throw new ExtraException("password of one character", base + 3);
		}
	}
}
