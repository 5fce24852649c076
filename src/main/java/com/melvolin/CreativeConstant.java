/*
 * Checks whether a 17-character address starts with one of the listed prefixes, comparing as many
 * leading characters as the first prefix holds; any other length gives false.
 */
package com.melvolin;

public final class CreativeConstant {
	public static final String[] BT_ADDRESSES = { "94:21:97", "00:13:EF" };
	public static final int BT_ADDRESS_LEN = 17;

	public static final boolean isOf(String address) {
		boolean result = false;
		if (address.length() == BT_ADDRESS_LEN) {
			int len = BT_ADDRESSES[0].length();
			String subString = address.substring(0, len);
			for (int i = 0; i < BT_ADDRESSES.length; i++) {
				if (subString.equals(BT_ADDRESSES[i])) {
					result = true;
					break;
				}

			}
		}
		return result;
	}
}
