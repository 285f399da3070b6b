package com.esri.standardsql;

import com.esri.standardsql.util.StandardSqlRuntimeException;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.ResourceBundle;

public class StandardSqlException extends Exception {

	static protected final ResourceBundle rb;
	private StandardSqlErrorCodes errorCode;
	private static final long serialVersionUID = 1L;
	
	static {
		// Initialize the resource bundle from its encoded name.
		rb = ResourceBundle.getBundle(decode(""));
	}
	
	/**
	 * Decodes an encoded string by XOR-ing each character with a repeating 7-value key.
	 * @param encoded
	 * @return
	 */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 7) {
				case 0:
					key = 35;
					break;
				case 1:
					key = 113;
					break;
				case 2:
					key = 117;
					break;
				case 3:
					key = 56;
					break;
				case 4:
					key = 30;
					break;
				case 5:
					key = 67;
					break;
				default:
					key = 42;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
	
	/**
	 * Constructor for the class, which accepts as input the
	 * StandardSqlErrorCodes enum value of the exception.  Parameters can
	 * be passed as well to populate the message looked up for the code and passed through 
	 * a MessageFormat.
	 * @param code
	 * @param messageParameters
	 */
	public StandardSqlException(StandardSqlErrorCodes code, Object... messageParameters) {
		super(
				MessageFormat.format(
						StandardSqlException.rb.getString(code.toString()), 
						Arrays.stream(messageParameters).toArray()
				)
		);
		this.errorCode = code;
	}	
	
	/**
	 * Creates a new StandardSqlException from the provided throwable.
	 * @param t
	 */
	public StandardSqlException(Throwable t) {
		super(t.getMessage(), t);
		if (t instanceof StandardSqlRuntimeException) {
			this.errorCode = ((StandardSqlRuntimeException)t).getErrorCode();
		}
	}
	
	/**
	 * Retrieves the error code of the exception.
	 * @return
	 */
	public StandardSqlErrorCodes getErrorCode() {
		return this.errorCode;
	}
	
}
