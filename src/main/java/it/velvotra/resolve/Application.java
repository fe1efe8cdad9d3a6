package it.velvotra.resolve;

import android.content.Context;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import it.velvotra.resolve.manager.SettingsManager;

/**
 * Holds the shared JSON mapper and the application context; loads the settings at start.
 */
public class Application extends android.app.Application {

    /**
     * The server sends more fields than the models hold, and a serialized farm carries its point's
     * latitude and longitude: unknown properties are skipped.
     */
    public static final ObjectMapper mapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        SettingsManager.getInstance().load(this);
    }

    public static Context getContext() {
        return context;
    }
}
