/*
 * A small hand-written pull parser that reads XML from an InputStream one byte at a time. readChar
 * decodes UTF-8 itself and records every decoded character in rawText. Each next() call produces
 * one event (START_TAG, END_TAG, TEXT or END_DOCUMENT) and leaves its data in tagName, attributes
 * and text for getName, getAttributeValue and getText until the following call. currentChar
 * carries the lookahead character between calls, and inTag remembers a start tag that ended in
 * "/", so a self-closing tag yields START_TAG and then END_TAG. Constructs that begin with "<?" or
 * "<!" are skipped.
 */
package com.evnelix.model.net;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Stack;

public final class XmlReader {

	private InputStream         input;
	private int                 currentChar;
	private final Hashtable<String, String> attributes = new Hashtable<String, String>();
	private int                 eventType   = 0;
	private String              tagName;
	private String              text;
	public  StringBuffer            rawText     = new StringBuffer();
	private Stack			    tagStack;
	/**
	 * Stays true after a start tag that ends in "/", so the following ">" is reported as that
	 * tag's END_TAG. For "<a x='1'/>", next() returns START_TAG and then END_TAG, both named a.
	 */
	private boolean			    inTag;
	private final String TAG = "XmlReader";

	public XmlReader(final InputStream in) throws IOException {
		input = in;
		tagStack = new Stack();
		inTag = false;
	}

	private int readChar() throws IOException {
		int ch;
		ch = input.read();
		// (ch | 0xC0) == ch holds for lead bytes 0xC0 and above, which start a multi-byte
		// sequence; lower bytes pass through unchanged. Example: 0xC3 0xA9 gives (0x03<<6)|0x29 =
		// 233, 'é'.
		if ((ch | 0xC0) == ch) { // have more bytes
			int tmp = 0;
			tmp = input.read();
			if (tmp == 0xFF) {
				ch = -1;
			} else if (tmp < 0x80) { // end of stream encountered
				if (currentChar == -1)
					throw new IOException(
							"Bad UTF-8 Encoding encountered");
			} else if ((ch | 0xE0) == ch) { // long encoding
				int tmp2 = input.read();
				if (tmp2 == 0xFF) {
					ch = -1;
				} else if (tmp2 < 0x80) {
					if (tmp2 == -1)
						throw new IOException(
								"Bad UTF-8 Encoding encountered");
				} else {
					// Three-byte form. Example: 0xE4 0xB8 0xAD gives (4<<12)|(0x38<<6)|0x2D =
					// 20013, U+4E2D.
					ch = ((ch & 0x0F) << 12) | ((tmp & 0x3F) << 6)
							| ((tmp2 & 0x3F));
				}
			} else {
				ch = (ch & 0x1F) << 6 | (tmp & 0x3F);
			}
		}

		rawText.append((char) ch);
		return ch;
	}

	/**
	 * Control characters below 0x20 are skipped before each event. The "<" that ended a text node
	 * starts the next tag.
	 */
	public final int next() throws IOException {
		final int prevCh = currentChar;
		currentChar = readChar();
		
		while (currentChar < 0x0020) {
			currentChar = readChar();
			if ((currentChar < 0x0020) && (currentChar != -1))
				continue;
			else
				break;
		}
		if (currentChar == -1) {
			eventType = XmlPullParser.END_DOCUMENT;
		} else if (currentChar == '<' || prevCh == '<') {
			inTag = true;
			tagName = null;
			text = null;
			attributes.clear();
			if (currentChar == '<') {
				currentChar = readChar();
			}
			if (currentChar == '/') { // </?>
				eventType = XmlPullParser.END_TAG;
				currentChar = readChar();
				tagName = readUntil('>');
			} else if (currentChar == '?' || currentChar == '!') {
				// The recursive next() sets eventType for whatever follows the skipped construct,
				// and this call returns that value.
				while (true) {
					currentChar = readChar();
					if (currentChar == '>') {
						next();
						break;
					} else
						continue;
				}
			} else {
				eventType = XmlPullParser.START_TAG;
				// A tag name ends at a space, '>' or '/'. readUntil leaves that stop character in
				// currentChar, and each space begins one attribute.
				tagName = readUntil(' ');
				while (currentChar == ' ') {
					currentChar = readChar();
					String name = readUntil('=');
					// The character right after '=' is taken as the quote, so name="v" and
					// name='v' both work, and the value runs to the same character.
					final int quote = readChar();
					currentChar = readChar();
					final StringBuffer b = new StringBuffer("");
					while (currentChar != quote) {
						if (currentChar == '&') {
							currentChar = readChar();
							// Entities are recognised by their first letter only, and "&a" is told
							// apart by its second letter ("&amp" versus "&apos"). The rest is
							// skipped up to ";". An unknown entity becomes "?".
							switch (currentChar) {
							case 'q':
								b.append('\"');
								break;
							case 'a':
								currentChar = readChar();
								if (currentChar == 'm')
									b.append('&');
								else
									b.append('\'');
								break;
							case 'l':
								b.append('<');
								break;
							case 'g':
								b.append('>');
								break;
							case 'n':
								b.append(' ');
								break;
							default:
								b.append('?');
							}
							while (true) {
								currentChar = readChar();
								if (currentChar == ';')
									break;
								else
									continue;
							}
						} else if (currentChar == '\\') {
							// A backslash copies the next character literally, except that \< or
							// \' ends the value at once.
							currentChar = readChar();
							if (currentChar == '<' || currentChar == '\'')
								break;
							b.append((char) currentChar);
						} else if (currentChar == 0x0D)
							b.append("\n");
						else if (currentChar == 0x0A)
							b.append("\n");
						else
							b.append((char) currentChar);
						currentChar = readChar();
					}

					String value = b.toString();
					// Reads past the closing quote. A space here means another attribute follows.
					currentChar = readChar();
					attributes.put(name, value);
				}

				// A '/' left here marks a self-closing tag, so inTag stays true for the '>' that
				// follows.
				if (currentChar != '/')
					inTag = false;
			}
		} else if (currentChar == '>' && inTag) {
			eventType = XmlPullParser.END_TAG;
			inTag = false;
		} else {
			tagName = null;
			attributes.clear();
			eventType = XmlPullParser.TEXT;
			text = readText();
		}
		return eventType;
	}

	public final int getEventType() {
		return eventType;
	}

	public final String getName() {
		return tagName;
	}

	/**
	 * Returns null for an attribute the current start tag lacks. The attribute table is cleared at
	 * each tag or text event.
	 */
	public final String getAttributeValue(final String attributeName) {
		return attributes.get(attributeName);
	}

	public final String getText() {
		return text;
	}

	/**
	 * Collects text up to the next '<', which stays in currentChar for the next call. Entities are
	 * handled as in attribute values, and a backslash copies the next character, except that \<
	 * ends the text.
	 */
	private String readText() throws IOException {
		final StringBuffer b = new StringBuffer("");
		while (currentChar != '<') {
			if (currentChar == '&') {
				currentChar = readChar();
				switch (currentChar) {
				case 'q':
					b.append('\"');
					break;
				case 'a':
					currentChar = readChar();
					if (currentChar == 'm')
						b.append('&');
					else
						b.append('\'');
					break;
				case 'l':
					b.append('<');
					break;
				case 'g':
					b.append('>');
					break;
				case 'n':
					b.append(' ');
					break;
				default:
					b.append('?');
				}
				while (true) {
					currentChar = readChar();
					if (currentChar == ';')
						break;
					else
						continue;
				}
			} else if (currentChar == '\\') {
				currentChar = readChar();
				if (currentChar == '<') {
					break;
				} else {
					b.append((char) currentChar);
				}
			} else if (currentChar == 0x0D)
				b.append("\n");
			else if (currentChar == 0x0A)
				b.append("\n");
			else
				b.append((char) currentChar);
			currentChar = readChar();
		}
		return b.toString();
	}

	/**
	 * Starts with the current character, so the result is never empty, and stops before ch, '>' or
	 * '/'. Example: with currentChar 'a' and input "bc>", it returns "abc" and leaves '>' in
	 * currentChar.
	 */
	private String readUntil(final int ch) throws IOException {
		final StringBuffer b = new StringBuffer("");
		while (true) {
			b.append((char) currentChar);
			currentChar = readChar();
			if (currentChar == ch || currentChar == '>'
					|| currentChar == '/')
				break;
			else
				continue;
		}
		return b.toString();
	}
}
