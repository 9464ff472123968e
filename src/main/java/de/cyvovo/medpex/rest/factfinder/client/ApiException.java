package de.cyvovo.medpex.rest.factfinder.client;

/**
 * A failed call to the search service: no connection, an HTTP error code, or an answer that could
 * not be read. The cause tells which.
 */
public class ApiException extends Exception {

  public ApiException(Throwable cause) {
    super(cause);
  }
}
