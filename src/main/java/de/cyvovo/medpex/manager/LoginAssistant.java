/*
 * Adapts the library LoginManager to the web shop by supplying the credential check in the
 * overridden tryLoginPlain hook. requestAsyncAuth runs login on a private AsyncExecutor and posts
 * an AuthEvent when it completes. savePassword is turned on at construction.
 */
package de.cyvovo.medpex.manager;

import android.content.SharedPreferences;

import de.cyvovo.medpex.util.Events;
import de.cyvovo.medpex.webservice.WebShopWebService;
import de.greenrobot.event.EventBus;
import de.greenrobot.event.util.AsyncExecutor;
import de.greenrobot.utils.LoginManager;

public class LoginAssistant extends LoginManager {

    private final WebShopWebService webShopWebService;
    private final AsyncExecutor asyncExecutor;

    public LoginAssistant(SharedPreferences sharedPreferences) {
        super(sharedPreferences, "LOGIN_KEY_PLACEHOLDER");

        savePassword = true;
        webShopWebService = new WebShopWebService();
        // With this executor, an exception escaping run, including AuthException, is reported as a
        // BackendFailureEvent instead of an AuthEvent.
        asyncExecutor = AsyncExecutor.builder()
                .failureEventType(Events.BackendFailureEvent.class)
                .build();
    }

    public void requestAsyncAuth(final String userMail, final String password) {
        asyncExecutor.execute(new AsyncExecutor.RunnableEx() {
            @Override
            public void run() throws Exception {
                login(userMail, password);
                // Reached only if login returned without throwing.
                EventBus.getDefault().post(new Events.AuthEvent());
            }
        });
    }

    @Override
    protected void tryLoginPlain(String userMail, String password) throws Exception {
        boolean ok = webShopWebService.auth(userMail, password);

        if (!ok) {
            throw new AuthException();
        }
    }
}
