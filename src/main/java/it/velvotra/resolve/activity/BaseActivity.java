/*
 * Gives every activity a shared progress dialog, a partial wake lock and a toast for HTTP error
 * events. Each activity is subscribed to the default EventBus only between onResume and onPause,
 * so it shows only the errors posted while it is in front. The dialog and the wake lock each come
 * with a show or acquire call and a matching dismiss or release call. Each of them is created on
 * its first use and reused after that.
 */
package it.velvotra.resolve.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import it.velvotra.resolve.Const;

import java.util.Map;

/**
 * Common base of the activities: progress dialog, wake lock, and the HTTP errors that
 * NetworkManager posts on EventBus, shown while the activity is in front.
 */
public class BaseActivity extends AppCompatActivity {

    private ProgressDialog progressDialog;

    private PowerManager.WakeLock wakeLock;

    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    /**
     * EventBus calls this on the main thread for Map events, and only a map that holds the status
     * key produces a toast. Any status other than 400, 401, 403 and 404 is shown as error 500; for
     * example, 502 reads as a server error.
     */
    public void onEventMainThread(Map<Integer, Object> event) {
        if (event != null && event.containsKey(Const.HTTP_STATUS_KEY)) {
            String message;
            switch ((Integer) event.get(Const.HTTP_STATUS_KEY)) {
                case Const.HTTP_400:
                    message = "Errore 400: richiesta non valida";
                    break;
                case Const.HTTP_401:
                    message = "Errore 401: utente non autorizzato";
                    break;
                case Const.HTTP_403:
                    message = "Errore 403: accesso negato";
                    break;
                case Const.HTTP_404:
                    message = "Errore 404: risorsa non trovata";
                    break;
                default:
                    message = "Errore 500: errore del server";
                    break;
            }
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    public void showProgress() {
        // The dialog is built once and reused, so repeated calls show the same dialog. It cannot
        // be cancelled by the user, so only dismissProgress closes it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Caricamento in corso...");
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void acquireWakelock() {
        // The lock is tagged with the subclass's simple name. Wake locks are reference-counted by
        // default, so each acquire needs its own release, and releaseWakelock releases one count
        // per call.
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getSimpleName());
        }
        wakeLock.acquire();
    }

    public void releaseWakelock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }
}
