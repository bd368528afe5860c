/*
 * Maps the device locale and a stored language preference to language codes for server queries,
 * web paths and Android locales. Each is* predicate reads Locale.getDefault() on every call, so
 * results follow the current default rather than a cached value. getShowTargetLanguage with
 * DEFAULT calls Locale.setDefault, which changes what every later predicate call returns. The int
 * constants are the values matched by getShowTargetLanguage and by the two path builders, which
 * read them from the "DeveloperLanguage" preference with 0 (DEFAULT) as the fallback.
 */
package jp.co.draralor.japantransit.Util;

import android.content.Context;
import android.content.res.Resources;

import java.util.Locale;

import jp.co.draralor.japantransit.Tool.Preferences;

public class Mlang {

	public final static int DEFAULT = 0;
	public final static int JAPANESE = 1;
	public final static int ENGLISH = 2;
	public final static int CHINA = 3;
	public final static int TAIWAN = 4;
	public final static int KOREAN = 5;
	public final static int INDONESIA = 6;
	public final static int VIETNAM = 7;
	public final static int THAILAND = 8;
	public final static int FRENCH = 9;
	public final static int GERMAN = 10;
	public final static int SPANISH = 11;
	public final static int RUSSIAN = 12;
	public final static int PORTUGUESE = 13;
	public final static int ARABIC = 14;

	public final static int UNKNOWN = 99;


	/**
	 * The "%@" placeholder is replaced with "en" once, when the class is initialized.
	 */
	public final static String ENGLISH_RULES_HTML_PATH = "https://touch.transit.example/android/japantransit/%@".replace("%@", "en");

	// 端末の言語設定が英語の場合は真
	public static boolean isEnglish() {
		Locale lo = Locale.getDefault();
		// Matches any locale whose language is "en", whatever its country, since the language test
		// also covers the three equals checks.
		return lo.equals(Locale.ENGLISH) || lo.equals(Locale.US) || lo.equals(Locale.UK) || lo.getLanguage().equals("en");
	}

	// 端末の言語設定が中国の場合は真
	public static boolean isChina() {
		Locale lo = Locale.getDefault();
		// Chinese counts here only with country CN or SG. "zh" with another country or no country
		// is neither China nor Taiwan, so the lookup chains below fall through to English.
		if (lo.getLanguage().equals("zh")) {
			String country = lo.getCountry();
			if (country.equals("CN") || country.equals("SG"))
				return true;
		}
		return false;
	}

	// 端末の言語設定が台湾の場合は真
	public static boolean isTaiwan() {
		Locale lo = Locale.getDefault();
		if (lo.getLanguage().equals("zh")) {
			String country = lo.getCountry();
			if (country.equals("TW") || country.equals("HK") || country.equals("MO"))
				return true;
		}
		return false;
	}

	// 端末の言語設定が韓国の場合は真
	public static boolean isKorean() {
		Locale lo = Locale.getDefault();
		return lo.equals(Locale.KOREA) || lo.equals(Locale.KOREAN) || lo.getLanguage().equals("ko");
	}

	// 端末の言語設定がインドネシアの場合は真
	public static boolean isIndonesia() {
		String lang = Locale.getDefault().getLanguage();
		// Accepts both "in" and "id", since Java's Locale has historically reported Indonesian as
		// "in".
		return lang.equals("in") || lang.equals("id");
	}

	// 端末の言語設定が越南の場合は真
	public static boolean isVietnam() {
		String lang = Locale.getDefault().getLanguage();
		return lang.equals("vi");
	}

	// 端末の言語設定がタイの場合は真
	public static boolean isThailand() {
		String lang = Locale.getDefault().getLanguage();
		return lang.equals("th");
	}

	// 端末の言語設定がフランス語の場合は真
	public static boolean isFrench() {
		String lang = Locale.getDefault().getLanguage();
		return lang.equals("fr");
	}

	// 端末の言語設定がドイツ語の場合は真
	public static boolean isGerman() {
		String lang = Locale.getDefault().getLanguage();
		return lang.equals("de");
	}

	// 端末の言語設定がスペイン語の場合は真
	public static boolean isSpanish() {
		String lang = Locale.getDefault().getLanguage();
		return lang.equals("es");
	}

	// 端末の言語設定がロシア語の場合は真
	public static boolean isRussian() {
		String lang = Locale.getDefault().getLanguage();
		return lang.equals("ru");
	}

	// 端末の言語設定がポルトガル語の場合は真
	public static boolean isPortuguese() {
		String lang = Locale.getDefault().getLanguage();
		return lang.equals("pt");
	}

	// 端末の言語設定がアラビア語の場合は真
	public static boolean isArabic() {
		String lang = Locale.getDefault().getLanguage();
		return lang.equals("ar");
	}


	/**
	 * True for any language without a predicate here, including Japanese, since no check tests for
	 * "ja"; DEFAULT in getShowTargetLanguage then yields English.
	 */
	public static boolean isUnsupportedLanguage() {
		return !isEnglish() && !isChina() && !isTaiwan() && !isKorean() && !isIndonesia() &&
				!isVietnam() && !isThailand() && !isFrench() && !isGerman() && !isSpanish() && !isRussian() &&
				!isPortuguese() && !isArabic();
	}

	private static Locale getLocale(Context context) {
		// Indonesian is returned as a fixed "in" locale. Every other language takes the locale of
		// the system-wide resources configuration, not the context's.
		if (isIndonesia()) {
			// インドネシア語は "in" のロケールを使う
			return new Locale("in");
		}
		context.getResources();
		return Resources.getSystem().getConfiguration().locale;
	}

	// lang番号から対応するロケールを返す
	public static Locale getShowTargetLanguage(int lang, Context context) {
		// Returns null for any value that is not one of the listed constants, so callers must
		// handle that case.
		switch (lang) {
			case JAPANESE:
				return Locale.JAPAN;
			case ENGLISH:
				return Locale.ENGLISH;
			case CHINA:
				return Locale.CHINA;
			case TAIWAN:
				return Locale.TAIWAN;
			case KOREAN:
				return Locale.KOREAN;
			case INDONESIA:
				return new Locale("in");
			case VIETNAM:
				return new Locale("vi");
			case THAILAND:
				return new Locale("th");
			case FRENCH:
				return Locale.FRENCH;
			case GERMAN:
				return Locale.GERMAN;
			case SPANISH:
				return new Locale("es");
			case RUSSIAN:
				return new Locale("ru");
			case PORTUGUESE:
				return new Locale("pt");
			case ARABIC:
				return new Locale("ar");
			case DEFAULT:
				// The system locale becomes the JVM default before isUnsupportedLanguage runs, so
				// that check judges the system locale. For an unsupported one, such as Japanese,
				// the method returns Locale.ENGLISH while the default stays Japanese.
				Locale locale = getLocale(context);
				Locale.setDefault(locale);
				return isUnsupportedLanguage() ? Locale.ENGLISH : locale;
			case UNKNOWN:
				return Locale.ENGLISH;
		}
		return null;
	}

	// サジェストで使用する言語文字列を作成
	public static String getSuggestLang() {
		// Only six languages have their own name field. French, German, Spanish, Russian,
		// Portuguese, Arabic and unsupported locales all get "EngName".
		if (isChina())
			return "ZhCNName";
		else if (isTaiwan())
			return "ZhTWName";
		else if (isKorean())
			return "KoName";
		else if (isIndonesia())
			return "IdName";
		else if (isVietnam())
			return "ViName";
		else if (isThailand())
			return "ThName";
		return "EngName";
	}

	// 現在設定している言語を取得してrlangとilangを返す
	public static String[] getInputAndResultLang() {
		// For a Korean locale the result is {"&ilang=ko", "&rlang=ko,ja,eknm"}. The input
		// parameter carries only the device language, while the result list always adds "ja" and
		// "eknm".
		StringBuilder rlang = new StringBuilder();

		String lang = getLang();
		rlang.append("&rlang=").append(lang).append(",ja").append(",eknm");

		return new String[]{"&ilang=" + lang, rlang.toString()};
	}

	// serverから取得するrnameの言語設定を指定
	public static String getResultLang() {
		return "&rlang=" + getLang() + ",ja";
	}

	// 現在設定している言語を取得する
	public static String getLang() {
		// Checked in this order, and the first match wins. Taiwan maps to "99" rather than a
		// language code, and anything unmatched, including Japanese, gives "en".
		if (isChina())
			return "zh";
		else if (isTaiwan())
			return "99";
		else if (isKorean())
			return "ko";
		else if (isIndonesia())
			return "id";
		else if (isVietnam())
			return "vi";
		else if (isThailand())
			return "th";
		else if (isFrench())
			return "fr";
		else if (isGerman())
			return "de";
		else if (isSpanish())
			return "es";
		else if (isRussian())
			return "ru";
		else if (isPortuguese())
			return "pt";
		else if (isArabic())
			return "ar";
		return "en";
	}

	public static String getFAQSitePath(String fmt, Context context) {

		// "xml-ar" survives only for ARABIC, or for DEFAULT on an Arabic device. ENGLISH, UNKNOWN
		// and any unlisted value take the default branch and get "xml", the same as JAPANESE.
		String lang = "xml-ar", key = "DeveloperLanguage";
		int value = (new Preferences(context)).getPreferenceItem(key, 0);

		switch (value) {
			case JAPANESE:
				lang = "xml";
				break;
			case INDONESIA:
				lang = "xml-id";
				break;
			case CHINA:
				lang = "xml-zhs";
				break;
			case TAIWAN:
				lang = "xml-zht";
				break;
			case KOREAN:
				lang = "xml-ko";
				break;
			case VIETNAM:
				lang = "xml-vi";
				break;
			case THAILAND:
				lang = "xml-th";
				break;
			case FRENCH:
				lang = "xml-fr";
				break;
			case GERMAN:
				lang = "xml-de";
				break;
			case SPANISH:
				lang = "xml-es";
				break;
			case RUSSIAN:
				lang = "xml-ru";
				break;
			case PORTUGUESE:
				lang = "xml-pt";
				break;
			case ARABIC:
				break;
			case DEFAULT:
				// 端末の言語設定に従う
				if (isChina())
					lang = "xml-zhs";
				else if (isTaiwan())
					lang = "xml-zht";
				else if (isKorean())
					lang = "xml-ko";
				else if (isIndonesia())
					lang = "xml-id";
				else if (isVietnam())
					lang = "xml-vi";
				else if (isThailand())
					lang = "xml-th";
				else if (isFrench())
					lang = "xml-fr";
				else if (isGerman())
					lang = "xml-de";
				else if (isSpanish())
					lang = "xml-es";
				else if (isRussian())
					lang = "xml-ru";
				else if (isPortuguese())
					lang = "xml-pt";
				else if (!isArabic())
					lang = "xml";
				break;
			default:
				lang = "xml";
				break;
		}
		// Every "%@" in fmt is replaced; for example, "faq/%@/index" with KOREAN gives
		// "faq/xml-ko/index".
		return fmt.replace("%@", lang);
	}

	// 利用規約ページのパスを言語別に作成
	public static String getRulesHtmlPath(String fmt, Context context) {

		// As in getFAQSitePath, "ar" is kept only for ARABIC or an Arabic device under DEFAULT.
		// JAPANESE is not listed, so it falls to the default branch and, like UNKNOWN, gets "en".
		String lang = "ar", key = "DeveloperLanguage";
		int value = (new Preferences(context)).getPreferenceItem(key, 0);

		switch (value) {
			case ENGLISH:
				lang = "en";
				break;
			case CHINA:
				lang = "zh-cn";
				break;
			case TAIWAN:
				lang = "zh-tw";
				break;
			case KOREAN:
				lang = "ko";
				break;
			case INDONESIA:
				lang = "id";
				break;
			case VIETNAM:
				lang = "vi";
				break;
			case THAILAND:
				lang = "th";
				break;
			case FRENCH:
				lang = "fr";
				break;
			case GERMAN:
				lang = "de";
				break;
			case SPANISH:
				lang = "es";
				break;
			case RUSSIAN:
				lang = "ru";
				break;
			case PORTUGUESE:
				lang = "pt";
				break;
			case ARABIC:
				break;
			case DEFAULT:
				// 端末の言語設定に従う
				if (isChina())
					lang = "zh-cn";
				else if (isTaiwan())
					lang = "zh-tw";
				else if (isKorean())
					lang = "ko";
				else if (isIndonesia())
					lang = "id";
				else if (isVietnam())
					lang = "vi";
				else if (isThailand())
					lang = "th";
				else if (isFrench())
					lang = "fr";
				else if (isGerman())
					lang = "de";
				else if (isSpanish())
					lang = "es";
				else if (isRussian())
					lang = "ru";
				else if (isPortuguese())
					lang = "pt";
				else if (!isArabic())
					lang = "en";
				break;
			default:
				lang = "en";
				break;
		}
		return fmt.replace("%@", lang);
	}

	public static String getWebLang() {
		// Same order as getLang, but Chinese uses "zh-cn" and "zh-tw" instead of "zh" and "99";
		// unmatched locales, including Japanese, get "en".
		if (isChina())
			return "zh-cn";
		else if (isTaiwan())
			return "zh-tw";
		else if (isKorean())
			return "ko";
		else if (isIndonesia())
			return "id";
		else if (isVietnam())
			return "vi";
		else if (isThailand())
			return "th";
		else if (isFrench())
			return "fr";
		else if (isGerman())
			return "de";
		else if (isSpanish())
			return "es";
		else if (isRussian())
			return "ru";
		else if (isPortuguese())
			return "pt";
		else if (isArabic())
			return "ar";
		return "en";
	}

	public static boolean isEU() {
		// True only for French, German, Spanish or Portuguese locales; Russian and all others
		// return false.
		return isFrench() || isGerman() || isSpanish() || isPortuguese();
	}

	// MaaS対応言語の場合は真
	public static boolean isMaaSSupportedLanguage() {
		return isEnglish();
	}

}
