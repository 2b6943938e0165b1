/*
 * Replaces each character of vaultName that occurs in the second half of a fixed string with the
 * character at the same index in the first half; other characters pass through unchanged, and a
 * null input throws NullPointerException.
 */
package raldezo.utils;

public final class CharSubstitution {
	private static final String ZIPPED_STRING = 
			"w1MsIT-L_C@Q42dlfi:7nmW6keZu8StxFYDV.ONA5GcbvoyKhapjXRUqBHJ3/0g9zEPr" +
			"/qHuA-EDVJghSI:@nk843T6o1MZrWbRLmwip7je0GcC5d9tNUsByQYf.vlaPX2_FOKzx"
			;
	
	public static String substitute(String vaultName) {
		String[] chars = new String[2];
		
		int splitSize = ZIPPED_STRING.length() / 2;
		
		chars[0] = ZIPPED_STRING.substring(0, splitSize);
		chars[1] = ZIPPED_STRING.substring(splitSize);
			
		char[] finalStr = new char[vaultName.length()];
		for (int i = 0; i < vaultName.length(); i++) {
			char ch = vaultName.charAt(i);
			
			int idx = chars[1].indexOf(ch);
			if (idx != -1) {
				ch = chars[0].charAt(idx);
			}
			
			finalStr[i] = ch;
		}
		
		return new String(finalStr);
	}

}
