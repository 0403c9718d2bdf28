/*
 * Stand-in for Amazon's IAP v1 Offset (the Amazon Appstore SDK is served by no registry): a place in
 * the user's receipts, kept by the app as a string; null means the beginning.
 */
package com.amazon.inapp.purchasing;

public class Offset {
	final int index;

	Offset(int index) {
		this.index = index;
	}

	public static Offset fromString(String offset) {
		return new Offset(offset == null ? 0 : Integer.parseInt(offset));
	}

	@Override
	public String toString() {
		return String.valueOf(index);
	}
}
