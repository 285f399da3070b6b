/*
 * Defines an unchecked exception whose message is looked up in a resource bundle by error code and
 * then filled in with substitution values. The bundle is resolved once, when the class loads, from
 * a name rebuilt out of a character array, and each constructor call formats its message from that
 * shared bundle.
 */
package com.esri.standardsql.util;

import com.esri.standardsql.StandardSqlErrorCodes;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.ResourceBundle;

public class StandardSqlRuntimeException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	protected final static ResourceBundle rb;
	static {
		// the bundle name is stored XOR-encoded with a repeating seven-character key
		char[] array = "".toCharArray();
		char c;
		int length = array.length;
		int j = 0;
		while (j < length) {
			c = array[j];
			switch (j % 7) {
				case 0:
					array[j] = (char) (c ^ '^');
					break;
				case 1:
					array[j] = (char) (c ^ '\023');
					break;
				case 2:
					array[j] = (char) (c ^ ';');
					break;
				case 3:
					array[j] = (char) (c ^ '\b');
					break;
				case 4:
					array[j] = (char) (c ^ 'c');
					break;
				case 5:
					array[j] = (char) (c ^ 'M');
					break;
				default:
					array[j] = (char) (c ^ '~');
			}
			j++;
		}
		// If no matching bundle exists, getBundle throws and the class fails to initialize.
		rb = ResourceBundle.getBundle(new String(array).intern());
	}
	private final StandardSqlErrorCodes errorCode;
	public static boolean flag;

	public StandardSqlRuntimeException(final StandardSqlErrorCodes errorCode, final Object ... substitutions) {
		// The code's toString value is the bundle key, and MessageFormat fills the numbered
		// placeholders in order, so a pattern "Bad {0}" with argument "x" gives "Bad x".
		super(MessageFormat.format(rb.getString(errorCode.toString()), Arrays.stream(substitutions).toArray()));
		this.errorCode = errorCode;
	}

	public StandardSqlErrorCodes getErrorCode() {
		return errorCode;
	}
}
