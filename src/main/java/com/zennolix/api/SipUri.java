package com.zennolix.api;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the parts of a SIP address such as "Name" &lt;sip:user@host&gt;.
 */
public class SipUri {

	private static final Pattern SIP_CONTACT = Pattern
			.compile("^(?:\"?([^\"<]*?)\"?\\s*<)?\\s*(?:(sips?):)?([^<>;]+?)\\s*(?:;[^>]*)?>?$");

	/**
	 * Gives the address without the display name and parameters, for example "user@host", or
	 * "sip:user@host" when the scheme is asked for. A text that is no SIP address is given back as
	 * it is.
	 */
	public static CharSequence getCanonicalSipContact(String sipContact, boolean includeScheme) {
		if (TextUtils.isEmpty(sipContact)) {
			return "";
		}
		Matcher m = SIP_CONTACT.matcher(sipContact.trim());
		if (!m.matches()) {
			return sipContact;
		}
		String address = m.group(3);
		if (includeScheme) {
			return (m.group(2) == null ? "sip" : m.group(2)) + ":" + address;
		}
		return address;
	}

	/**
	 * Gives the user part of a SIP address: "user" for "Name" &lt;sip:user@host&gt;.
	 */
	public static String getUserPart(String sipContact) {
		String address = getCanonicalSipContact(sipContact, false).toString();
		int at = address.indexOf('@');
		return at < 0 ? address : address.substring(0, at);
	}
}
