/*
 * Groups stateless static helpers for phone and email checks, country and currency lookups from
 * locale codes, date strings in yyyy-MM-dd or dd/MM/yyyy, the first non-loopback IPv4 address,
 * JSON output for a creditor agent, substring trimming, random codes and in-place list
 * de-duplication. Each call builds its own formatter, mapper or generator, so calls share no
 * state. Two methods reuse siblings: removeLastChar calls removeLastChars, and countryNameForPhone
 * calls regionCodeOfNumber. Several helpers catch their checked failures and return an empty
 * string, null or false. addDaysToDate and the two phone-region lookups pass parse errors to the
 * caller instead.
 */
package app.action;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonGenerationException;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.JsonMappingException;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


import model.CreditorAgent;

public class AppUtils {

	/**
	 * Returns the string "1" only when the whole input is exactly ten digits and starts with 0,
	 * otherwise "0". For example "0123456789" gives "1" and "123456789" gives "0". A null number
	 * throws from the matcher.
	 */
	public static String isValidPhone(String str_mobnum, String _ccode) {
		Pattern pattern;
		Matcher matcher;
		String result = "0";
		String PHONE_PATTERN = "\\d{10}";
		pattern = Pattern.compile(PHONE_PATTERN);

		matcher = pattern.matcher(str_mobnum);
		if (str_mobnum.startsWith("0") && matcher.matches()) {
			System.out.println("OK Phone Number Valid");
			result = "1";  //valid
		} else {
			System.out.println("Phone Number INValid");
		}

		return result;

	}

	/**
	 * The "en" language tag does not set the output language: getDisplayCountry() with no argument
	 * names the country in the device's default display locale.
	 */
	public static String countryNameForCode(String code){
		Locale obj = new Locale("en", code);
		return obj.getDisplayCountry();
	}

	/**
	 * Locale throws MissingResourceException when the region has no three-letter code, for example
	 * an unknown two-letter code.
	 */
	public static String countryIso3ForCode(String code){
		Locale obj = new Locale("en", code);
		return obj.getISO3Country();
	}
	
	/**
	 * Currency.getInstance throws IllegalArgumentException for a region it does not recognise, and
	 * returns null for a region with no currency; both cases end as an empty string.
	 */
	public static String currencyCode(String code){
		String country_currency = "";
		Currency currency = null;
		try {
			currency = Currency.getInstance(new Locale("",code));
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		if (currency != null) {
			country_currency = currency.getCurrencyCode();
		}
		return country_currency;
	}
	
	
	/**
	 * Works like currencyCode, and also logs the symbol, code and display name at error level
	 * whenever a currency is found.
	 */
	public static String currencyCodeLogged(String code){
		String country_currency = "";
		Currency currency = null;
		try {
			currency = Currency.getInstance(new Locale("",code));
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		if (currency != null) {
			country_currency = currency.getCurrencyCode();
			Log.e("Utiliiii", " "+currency.getSymbol() +" f "+currency.getCurrencyCode() +" ff "+currency.getDisplayName());
		}
		return country_currency;
	}
	
	public static String firstDayOfMonth(){
		SimpleDateFormat datef = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		// getActualMinimum makes this day 1, and the date is taken in the default time zone.
		c.set(Calendar.DAY_OF_MONTH, c.getActualMinimum(Calendar.DAY_OF_MONTH));
		return datef.format(c.getTime());

	}


	public static String lastDayOfMonth(){
		SimpleDateFormat datef = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		// getActualMaximum follows the month length, so a February in a leap year yields day 29.
		c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
		return datef.format(c.getTime());
	}

	/**
	 * Walks every interface and every address in enumeration order and returns the first IPv4
	 * address that is not loopback, in dotted form. Returns null when none exists or when listing
	 * the interfaces fails.
	 */
	public static String localIpAddress()
	{
		try {

			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();

					if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address ) {
						return inetAddress.getHostAddress();
					}
				}
			}

		} catch (SocketException ex) {
			ex.printStackTrace();

		}
		return null;
	}

	public static String toJson(CreditorAgent agent){
		final ObjectMapper mapper	= new ObjectMapper();
		// Disabling IGNORE_UNKNOWN keeps the generator from silently skipping properties it cannot
		// map.
		mapper.configure(JsonGenerator.Feature.IGNORE_UNKNOWN, false);
		String clientInfo			= "";
		try {
			clientInfo = mapper.writerFor(CreditorAgent.class).writeValueAsString(agent);
			System.out.println(clientInfo);
		} catch (JsonGenerationException je) {
			je.printStackTrace();
		} catch (JsonMappingException jpe) {
			jpe.printStackTrace();
		} catch (IOException io) {
			io.printStackTrace();
		}
		return clientInfo;
	}

	/**
	 * Parses yyyy-MM-dd, then adds days through Calendar so months and years roll over. For
	 * example, a 30 January input plus 3 gives 2 February; negative counts move backwards. The
	 * parser is lenient by default, so an out-of-range month rolls into the next year instead of
	 * failing.
	 */
	public static String addDaysToDate(String eventDate, int days) throws ParseException{

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Date date = format.parse(eventDate);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(Calendar.DAY_OF_MONTH, days);
		return format.format(calendar.getTime());
	}

	public static String todayIso()
	{
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(cal.getTime());
	}

	public static String todayDisplay()
	{
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		return sdf.format(cal.getTime());
	}

	public static String dateAfterDays(int numberDays)
	{
		Calendar cal 			= Calendar.getInstance();
		SimpleDateFormat sdf 	= new SimpleDateFormat("yyyy-MM-dd");
		// Adds the days to today's date; a negative count gives a past date.
		cal.add(Calendar.DATE, numberDays);
		return sdf.format(cal.getTime());
	}

	public static final SimpleDateFormat dateFormat	= new SimpleDateFormat("dd/MM/yyyy");

	public static boolean isValidDate(String firstDate){

		boolean result = true;
		try{
			DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
			// Without strict parsing, 32/01 would roll into February and count as valid. With it,
			// 31/02 and 32/01 both fail.
			df.setLenient(false);
			df.parse(firstDate);
		}
		catch (ParseException e){
			result		 		=	false;
		}

		return result;
	}


	/**
	 * Throws NumberFormatException for text that is not a number and NullPointerException for
	 * null.
	 */
	public static Float toFloat(String _amount){
		return Float.parseFloat(_amount);
	}
	/**
	 * Keeps the last `position` characters, or the whole string when it is not longer. For example
	 * ("123456", 4) gives "3456" and ("12", 4) gives "12". A null source throws on length().
	 */
	public static String rightChars(String source, int position){
		String _trimedString	= ""+source;
		if(source.length()>position){
			_trimedString	= source.substring(source.length()-position);
		}
		return _trimedString;
	}

	/**
	 * Works like rightChars with position 4. For example "98765" gives "8765".
	 */
	public static String last4Chars(String source){
		String _trimedString	= ""+source;
		if(source.length()>4){
			_trimedString	= source.substring(source.length()-4);
		}
		return _trimedString;
	}

	/**
	 * Keeps the first `position` characters, or the whole string when it is not longer. For
	 * example ("123456", 2) gives "12".
	 */
	public static String leftChars(String source, int position){
		String _trimedString	= ""+source;
		if(source.length()>position){
			_trimedString	= source.substring(0, position);
		}
		return _trimedString;
	}

	public static String countryNameForPhone(String phoneToLookUp) throws NumberParseException {
		PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
		// A null default region means the input must be in international form starting with +;
		// otherwise parse throws NumberParseException.
		Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(phoneToLookUp, null);

		System.out.println(" findRegionCodeForNumber :" + AppUtils.regionCodeOfNumber(phoneNumber));
		// The "fr" tag only sets the locale language; getDisplayCountry() still writes the name in
		// the default display locale.
		Locale obj = new Locale("fr", AppUtils.regionCodeOfNumber(phoneNumber));
		System.out.println(" findRegionCodeForNumber Country Name :" + obj.getDisplayCountry());
		return obj.getDisplayCountry();
	}

	/**
	 * libphonenumber returns null when no region matches the number.
	 */
	public static String regionCodeOfNumber(Phonenumber.PhoneNumber phoneNumber){
		return PhoneNumberUtil.getInstance().getRegionCodeForNumber(phoneNumber);
	}

	public static String regionCodeForPhone(String phoneToLookUp) throws NumberParseException {
		PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
		Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(phoneToLookUp, null);
		return phoneUtil.getRegionCodeForNumber(phoneNumber);
	}

	public static String formatPhone(Context context, String country, String phoneNumber){
		PhoneNumberUtil formatter	= PhoneNumberUtil.getInstance();
		try {
			// Parses with `country` as the default region, so national numbers are accepted, then
			// formats in INTERNATIONAL style with a leading + and country code.
			phoneNumber	= formatter.format(formatter.parse(phoneNumber, country), PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
		} catch (NumberParseException e) { e.printStackTrace();}
		// A failed parse leaves the input unchanged, and a null input stays null. The null check
		// keeps the replacements below from throwing.
		if(phoneNumber != null){
			// Removes the spaces, hyphens and parentheses that INTERNATIONAL formatting adds,
			// leaving a compact + followed by digits.
			phoneNumber	= phoneNumber.replaceAll(" ", "");
			phoneNumber	= phoneNumber.replaceAll("-", "");
			phoneNumber	= phoneNumber.replaceAll("\\(", "");
			phoneNumber	= phoneNumber.replaceAll("\\)", "");
		}
		return phoneNumber;
	}


	/**
	 * Generates a random string of digits, using the set of allowed characters
	 * (1234567890).
	 * @param len
	 * @return a string of digits of the specified length.
	 */
	public static String randomDigits(int len) {
		// A non-positive length gives "" before the generator is created.
		if (len <= 0) {
			return "";
		}
		// toUpperCase does not change digits, so the key is 30 digit characters.
		String key = "1234567890" + "1234567890".toUpperCase() + "0123456789";
		String str;
		StringBuffer strBuf = new StringBuffer();

		Random randomGenerator = new SecureRandom();
		try {
			for (int i = 0; i < len; i++) {
				// nextInt(bound) returns 0 to bound-1, so each index falls between 0 and
				// key.length()-2.
				int index = randomGenerator.nextInt(key.length() - 1);
				str = Character.toString(key.charAt(index));
				strBuf.append(str);
			}
			return strBuf.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Generates a random string of alphanumeric characters.
	 *
	 * @param len
	 * @return a string of characters of the specified length.
	 */
	public static String randomAlphanumeric(int len) {
		if (len <= 0) {
			return "";
		}
		// Lowercase letters appear once, but uppercase letters and digits recur in the upper-cased
		// copy and the trailing digits. This weights the draw toward uppercase letters and digits.
		String key = "abcdefghijklmnopqrstuvwxyz1234567890ABCDEFIJKLMNOPQRSTUVWXYZ"
				+ "abcdefghijklmnopqrstuvwxyz1234567890ABCDEFIJKLMNOPQRSTUVWXYZ".toUpperCase() + "0123456789";
		String str;
		StringBuffer strBuf = new StringBuffer();

		Random randomGenerator = new SecureRandom();
		try {
			for (int i = 0; i < len; i++) {
				int index = randomGenerator.nextInt(key.length() - 1);
				str = Character.toString(key.charAt(index));
				strBuf.append(str);
			}
			return strBuf.toString();
		} catch (Exception e) {
			return "";
		}
	}
	
	/**
	 * Uses the same key and the same drawing as randomAlphanumeric, so both produce output from
	 * the same distribution.
	 */
	public static String randomAlphanumericToken(int len) {
		if (len <= 0) {
			return "";
		}
		String key = "abcdefghijklmnopqrstuvwxyz1234567890ABCDEFIJKLMNOPQRSTUVWXYZ"
				+ "abcdefghijklmnopqrstuvwxyz1234567890ABCDEFIJKLMNOPQRSTUVWXYZ".toUpperCase() + "0123456789";
		String str;
		StringBuffer strBuf = new StringBuffer();

		Random randomGenerator = new SecureRandom();
		try {
			for (int i = 0; i < len; i++) {
				int index = randomGenerator.nextInt(key.length() - 1);
				str = Character.toString(key.charAt(index));
				strBuf.append(str);
			}
			return strBuf.toString();
		} catch (Exception e) {
			return "";
		}
	}
	
	/**
	 * Changes the given list in place and returns it, so the list must be modifiable. Elements are
	 * compared with equals. The first occurrence of each value is kept and the order of first
	 * occurrences is preserved.
	 */
	public static List<String> removeDuplicates(List<String> originalList)
	{

		System.out.println("Duplicates List "+originalList);
		// Iterating over a snapshot array keeps the removals below from breaking the loop with a
		// ConcurrentModificationException.
		Object[] inputArray = originalList.toArray();
		for(Object s: inputArray)
		{
			// A value with k copies is visited k times and loses one trailing copy per visit until
			// only one is left. For example [a,b,a,a] becomes [a,b,a], then [a,b].
			if(originalList.indexOf(s) != originalList.lastIndexOf(s))
			{
				originalList.remove(originalList.lastIndexOf(s));
			}
		}
		Log.e("MonArg", "lst "+originalList);
		return originalList;
	}
	
	public static String removeLastChar(String source){
		return AppUtils.removeLastChars(source, 1);
	}
	
	public static String removeLastChars(String source, int number){
		// Throws StringIndexOutOfBoundsException when `number` exceeds the length.
		// removeLastChar("") is one such case; "abc" with 1 gives "ab".
		return source.substring(0, source.length()-number);
	}
	
	public static boolean isValidEmail(CharSequence target) {
        // Null or empty input returns false before the pattern runs; otherwise the whole text must
        // match the platform email pattern.
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

}
