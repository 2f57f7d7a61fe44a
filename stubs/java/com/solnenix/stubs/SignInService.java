package com.solnenix.stubs;

/**
 * Stand-in for the sign-in service, which is not rebuilt here. By default every account is active
 * and any password signs in; only a test's own call to setAnswer gives another answer.
 */
public class SignInService {
	public static final int ACTIVE = 0;
	public static final int FROZEN = 1;
	public static final int AREA_LIMITED = 2;
	public static final int NEEDS_PASSWORD = 3;

	private static int state = ACTIVE;
	private static String[] areaLimit = {"", ""};
	private static boolean acceptsPassword = true;

	/** The account state of usrId, one of the constants above. */
	public static int check(String usrId) {
		return state;
	}

	/** The area limit's title and tips text. */
	public static String[] areaLimit(String usrId) {
		return areaLimit;
	}

	public static boolean signIn(String usrId, String password) {
		return acceptsPassword;
	}

	/** For tests only. */
	public static void setAnswer(int accountState, String limitTitle, String limitTips, boolean passwordOk) {
		state = accountState;
		areaLimit = new String[] {limitTitle, limitTips};
		acceptsPassword = passwordOk;
	}
}
