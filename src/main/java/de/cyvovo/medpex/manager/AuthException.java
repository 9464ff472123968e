/*
 * Checked exception with no message, thrown when the web shop auth call returns false.
 */
package de.cyvovo.medpex.manager;

public class AuthException extends Exception {

    private static final long serialVersionUID = -30722244256799785L;
}
