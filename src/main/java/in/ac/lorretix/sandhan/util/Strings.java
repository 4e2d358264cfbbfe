/*
 * Holds three nine-entry string arrays, aligned by index, that give each language's native name,
 * its search word and its code.
 */
package in.ac.lorretix.sandhan.util;

public class Strings {
	public static final String[] LANGUAGES = {"हिन्दी", "ਪੰਜਾਬੀ", "বাংলা", "मराठी", "తెలుగు", "தமிழ்", "\u0b13\u0b30\u0b3f\u0b5f\u0b3e", 
		"ગુજરાતી", "\u0985\u09b8\u09ae\u09c0\u09df\u09be"};
	public static final String[] SEARCH_TERMS = {"खोजें", "ਖੋਜ਼","খোঁজ", "शोधा", "శోధన", "தேடு",  "ଅନୁସନ୍ଧାନ", "શોધ", "সন্ধান"};
	/**
	 * Adding or reordering a language means editing all three arrays together so they keep the
	 * same length and order.
	 */
	public static final String[] LANG_CODES = {"hi", "pa", "bn", "mr", "te", "ta", "or", "gu", "as"};
}
