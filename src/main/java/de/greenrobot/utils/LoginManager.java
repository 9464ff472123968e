package de.greenrobot.utils;

import android.content.SharedPreferences;

import de.greenrobot.MyLog;
import de.greenrobot.net.HttpRequestString;

import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * Handles storage of login credentials and validation of these credentials. You must subclass it and implement
 * {@link #tryLoginPlain(String, String)}.
 * 
 * Login credentials are obfuscated within the {@link SharedPreferences}. Of course this is still not secure against a
 * digital forensics attack. So be careful with secure information where one could use the account on your behalf.
 * 
 */
public abstract class LoginManager {
    /**
     * These names are keys in the preferences; renaming them loses stored logins.
     */
    protected static final String KEY_PASSWORD = "LOGIN2";
    protected static final String KEY_LOGIN = "LOGIN";
    protected static final String KEY_LOGIN_VALID = "LOGIN_VALID";
    protected static final String KEY_LOGIN_LAST_SUCCESS_TIMESTAMP = "LOGIN_LAST_SUCCESS_TIMESTAMP";

    protected final Obfuscator obfuscator;
    protected final SharedPreferences preferences;
    protected boolean savePassword;

    public LoginManager(SharedPreferences preferences, String deviceId) {
        super();
        this.preferences = preferences;
        this.obfuscator = new Obfuscator(deviceId);
        savePassword = true;
    }

    public String getLogin() {
        return getPrefString(KEY_LOGIN);
    }

    public String getPassword() {
        return getPrefString(KEY_PASSWORD);
    }

    public void clearLogin() {
        SharedPreferences.Editor edit = preferences.edit();
        edit.remove(KEY_LOGIN);
        edit.remove(KEY_PASSWORD);
        edit.putBoolean(KEY_LOGIN_VALID, false);

        commitOrThrow(edit);
    }

    public void clearPassword() {
        SharedPreferences.Editor edit = preferences.edit();
        edit.remove(KEY_PASSWORD);
        // When passwords are saved, removing the password also marks the login invalid.
        if (savePassword) {
            edit.putBoolean(KEY_LOGIN_VALID, false);
        }

        commitOrThrow(edit);
    }

    public void setValidatedLogin(String login, String password) {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString(KEY_LOGIN, obfuscator.obfuscateToBase64(login));
        if (savePassword) {
            putPrefString(edit, KEY_PASSWORD, password);
        }
        putPrefLong(edit, KEY_LOGIN_LAST_SUCCESS_TIMESTAMP, System.currentTimeMillis());
        edit.putBoolean(KEY_LOGIN_VALID, true);

        commitOrThrow(edit);
    }

    /**
     * commit writes synchronously and returns false if the write failed.
     */
    protected void commitOrThrow(SharedPreferences.Editor edit) {
        boolean commitSuccess = edit.commit();
        if (!commitSuccess) {
            throw new RuntimeException("Could not store values");
        }
    }

    public boolean isLoginValid() {
        return preferences.getBoolean(KEY_LOGIN_VALID, false);
    }

    public long getLoginLastSuccessTimestamp() {
        return getPrefLong(KEY_LOGIN_LAST_SUCCESS_TIMESTAMP, 0);
    }

    protected void putPrefString(SharedPreferences.Editor edit, String key, String value) {
        edit.putString(key, obfuscator.obfuscateToBase64(value));
    }

    protected void putPrefLong(SharedPreferences.Editor edit, String key, long value) {
        edit.putString(key, obfuscator.obfuscateToBase64(Long.toString(value, 16)));
    }

    protected long getPrefLong(String key, long defaultValue) {
        String string = getPrefString(key);
        // Radix 16 matches putPrefLong.
        return string != null ? Long.parseLong(string, 16) : defaultValue;
    }

    protected String getPrefString(String key) {
        String string = preferences.getString(key, null);
        if (string != null) {
            string = obfuscator.deobfuscateBase64ToString(string);
        }
        return string;
    }

    /**
     * Calls {@link #tryLoginPlain(String, String)}, which needs to throw an exception if the login was not successful.
     * Depending on {@link #shouldCleanLoginFor(Exception)}, a failure clears an existing login. If the login is valid,
     * {@link LoginManager#setValidatedLogin(String, String)} will be called by this implementation.
     */
    public void login(String login, String password) throws Exception {
        try {
            tryLoginPlain(login, password);
        } catch (Exception ex) {
            if (shouldCleanLoginFor(ex)) {
                clearLogin();
            }
            // Rethrown so the caller sees the original failure whether or not the login was
            // cleared.
            throw ex;
        }

        // Only reached when tryLoginPlain returned normally.
        setValidatedLogin(login, password);
    }

    /**
     * Override this if you want to opt out in some situations, e.g. not clear login if no network is available
     */
    protected boolean shouldCleanLoginFor(Exception ex) {
        // Socket errors and unknown hosts keep the stored login; any other exception clears it.
        return !((ex instanceof SocketException) || (ex instanceof UnknownHostException));
    }

    public static LoginManager createForHttpAuth(SharedPreferences preferences, String deviceId, String loginUrl) {
        return new HttpAuthLoginManager(preferences, deviceId, loginUrl);
    }

    /**
     * This implementation does a HTTP GET with the given URL and HTTP basic auth. The login fails if the request
     * throws an exception.
     */
    public static class HttpAuthLoginManager extends LoginManager {
        private final String loginUrl;

        protected HttpAuthLoginManager(SharedPreferences preferences, String deviceId, String loginUrl) {
            super(preferences, deviceId);
            this.loginUrl = loginUrl;
        }

        @Override
        protected void tryLoginPlain(String login, String password) throws Exception {
            HttpRequestString httpAuthRequest = new HttpRequestString();
            httpAuthRequest.setBasicAuthentication(login, password);
            String loginAnswer = httpAuthRequest.get(loginUrl);

            // Logs only the response length, not its content.
            MyLog.d("Received " + (loginAnswer != null ? loginAnswer.length() : 0) + " characters");
        }

    }

    /**
     * Must throw to signal a failed login; returning normally counts as success.
     */
    protected abstract void tryLoginPlain(String login, String password) throws Exception;

}
