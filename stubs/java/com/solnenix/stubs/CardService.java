package com.solnenix.stubs;

/**
 * Stand-in for the prepaid card (billing) service, which is not rebuilt here. It answers unpaid
 * for every card unless a test's own call to setPaid says otherwise.
 */
public class CardService {
	private static boolean paid = false;

	public static boolean isPaid(String cardId, String passwd) {
		return paid;
	}

	/** For tests only. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}
}
