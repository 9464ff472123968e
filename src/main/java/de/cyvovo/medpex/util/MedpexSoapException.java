/*
 * Checked exception whose three constructors pass a message, a cause or both straight to
 * Exception; callers must catch or declare it.
 */
package de.cyvovo.medpex.util;

public class MedpexSoapException extends Exception {
	
	private static final long serialVersionUID = 7052862088809437601L;

	public MedpexSoapException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public MedpexSoapException(String detailMessage) {
		super(detailMessage);
	}

	public MedpexSoapException(Throwable throwable) {
		super(throwable);
	}
	
}
