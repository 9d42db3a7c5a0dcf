package com.example.myapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import backend.State;
import com.example.myapp.DataServices.DataCachingManager;
import com.example.myapp.DataServices.DataService;
import com.example.myapp.DataServices.SharedPreferencesManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.Test;

/**
 * The data layer as the app joins it (issue 5): a user registered in the backend replacement who
 * logged in once is logged in automatically on the next start, through DataService's auto-login
 * chain, with the own profile loaded.
 */
public class DataLayerTest extends AppTestBase {

    private static final String PASSWORD = "secret123";

    @Test
    public void registeredUserIsLoggedInAutomaticallyOnTheNextStart() throws Exception {
        State.Account carla = backend.state().createAccount("carla", "carla@example.org", PASSWORD, 1,
                "1991-03-02", "Hamburg", "DE");

        // first start: no stored key, the user logs in once and the app keeps the api key
        launch();
        assertTrue(waitFor(() -> MainActivity.getInstance() != null
                && DataService.getInstance().submitLogin("username", carla.username, PASSWORD, false, false), 20));
        assertTrue(waitFor(() -> SharedPreferencesManager.getInstance().restoreApiKey() != null, 20));

        // next start, as a new process: only the settings store survives
        for (String name : new String[]{"com.example.myapp.DataServices.DataService",
                "com.example.myapp.DataServices.AppConfigService", "com.example.myapp.DataServices.DataCachingManager",
                "com.example.myapp.DataServices.SharedPreferencesManager", "com.example.myapp.NavigationManager",
                "com.example.myapp.MainActivity", "crypto.prefs.SessionManager"}) {
            clearSingleton(Class.forName(name));
        }
        launch();

        assertTrue("own profile not loaded by the auto-login", waitFor(() -> DataService.getInstance().isLoadingFinished()
                && DataCachingManager.getInstance().getCurrentUser() != null, 30));
        assertEquals(carla.slug, DataCachingManager.getInstance().getCurrentUser().getSlug());
        assertNotNull(DataService.getInstance().getSession().getApiKey());
    }

    private static void clearSingleton(Class<?> cls) throws IllegalAccessException {
        for (Field field : cls.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                    && field.getType() == cls) {
                field.setAccessible(true);
                field.set(null, null);
            }
        }
    }
}
