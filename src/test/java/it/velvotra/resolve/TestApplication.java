package it.velvotra.resolve;

import android.preference.PreferenceManager;

import it.velvotra.resolve.server.DataServer;

import java.io.File;
import java.io.IOException;

/**
 * The app as a user who set kBASEURL to the data server stand-in, which runs in-process on a free
 * port for the whole test run.
 */
public class TestApplication extends Application {

    public static final String USER = "veterinario";
    public static final String PASSWORD = "segreta";

    public static DataServer server;

    @Override
    public void onCreate() {
        if (server == null) {
            try {
                server = new DataServer(0, USER, PASSWORD, new File("src/main/assets/api"));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            server.start();
        }
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putString(Const.SETT_BASEURL, "http://127.0.0.1:" + server.getPort() + "/").commit();
        super.onCreate();
    }
}
