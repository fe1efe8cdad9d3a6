/*
 * Performs HTTP GET and POST calls through one shared Apache HttpClient built with the Const
 * timeouts, returning response bodies as UTF-8 strings or null. getData reads a bundled asset
 * under api/ when Const.DEBUG_MODE is on, and calls the server otherwise. Server requests carry
 * device-info headers and, after setSimpleAuth, a Basic Authorization header. Failures on the
 * server path are mapped to status codes and posted on the default EventBus as a map, while the
 * method returns null.
 */
package it.velvotra.resolve.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.fasterxml.jackson.core.JsonProcessingException;

import de.greenrobot.event.EventBus;

import it.velvotra.resolve.Application;
import it.velvotra.resolve.Const;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class NetworkManager {

    /**
     * Shared by every request from this instance; credentials stays set until clearSimpleAuth is
     * called.
     */
    private HttpClient httpClient = null;
    private UsernamePasswordCredentials credentials = null;
    private static final String API_PATH_COMPONENT = "api/";
    private static NetworkManager instance = null;

    /**
     * The constructor is public, so other instances with their own client can exist besides the
     * shared one returned by getInstance.
     */
    public NetworkManager() {

        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, Const.HTTP_CONNECTION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, Const.HTTP_SOCKET_TIMEOUT);
        httpClient = new DefaultHttpClient(params);
    }

    public synchronized static NetworkManager getInstance() {
        if (instance == null) {
            instance = new NetworkManager();
        }
        return instance;
    }

    /**
     * params are ignored, because the asset path is api/ plus the endpoint alone, so every
     * filtered request reads the same file. If the asset cannot be read, the error is logged and
     * the method returns null.
     */
    public String getDataFromAsset(String endpoint, List<NameValuePair> params) {

        String result = null;

        try {
            InputStream is = Application.getContext().getAssets().open(API_PATH_COMPONENT + endpoint);
            result = IOUtils.toString(is, HTTP.UTF_8);
            is.close();
        } catch (IOException ex) {
            Log.e(NetworkManager.class.getSimpleName(), ex.getMessage());
        }
        return result;
    }

    public String getData(String endpoint, List<NameValuePair> params) {
        // In debug mode there is no connectivity check and no status event is posted.
        return Const.DEBUG_MODE ? getDataFromAsset(endpoint, params) : getDataFromServer(endpoint, params);
    }

    public String getDataFromServer(String endpoint, List<NameValuePair> params) {

        String result = null;

        // Offline is reported as HTTP_NO_NETWORK. Like every failure path, the method then returns null.
        if (isDeviceOnline()) {
            String queryString = null;
            if (params != null) {
                // Names and values are URL-encoded in UTF-8 and joined with &, so allevamentoId=5
                // and specieId=2 give allevamentoId=5&specieId=2. A null list adds no ?, while an
                // empty list adds a bare ?.
                queryString = URLEncodedUtils.format(params, HTTP.UTF_8);
            }
            String urlString = getAbsoluteUrl(endpoint);
            if (queryString != null) {
                urlString += "?" + queryString;
            }

            HttpGet getRequest = new HttpGet(urlString);
            // setHeaders replaces every header already on the request, so the Authorization header
            // must be added after it or it would be lost.
            getRequest.setHeaders(getDeviceInfoHeaders());
            if (credentials != null) {
                // The header is built directly, so credentials go with the first request instead
                // of after a 401 challenge. false selects Authorization rather than
                // Proxy-Authorization.
                getRequest.addHeader(BasicScheme.authenticate(credentials, HTTP.UTF_8, false));
            }
            try {
                HttpResponse httpResponse = httpClient.execute(getRequest);
                Log.i(NetworkManager.class.getSimpleName(), endpoint + ": " + httpResponse.getStatusLine().toString());

                HttpEntity entity = httpResponse.getEntity();
                int statusCode = httpResponse.getStatusLine().getStatusCode();
                // Any status below 400 that has a body is returned as text. A 204 with no entity
                // goes to the else branch, returns null and posts nothing.
                if (entity != null && statusCode < 400) {
                    InputStream stream = entity.getContent();
                    result = IOUtils.toString(stream, HTTP.UTF_8);
                    Log.i(NetworkManager.class.getSimpleName(), endpoint + ": " + result);
                    stream.close();
                } else {
                    // The body is read to its end so that the client's single connection is free
                    // for the next request.
                    EntityUtils.consumeQuietly(entity);
                    dispatchHttpNotification(statusCode);
                }
            } catch (Exception e) {
                // Any exception, including timeouts and unreachable hosts, is reported as HTTP_500.
                dispatchHttpNotification(Const.HTTP_500);
                e.printStackTrace();
            }
        } else {
            dispatchHttpNotification(Const.HTTP_NO_NETWORK);
        }
        return result;
    }

    public String postData(String endpoint, List<NameValuePair> params, Object serializableObj) {

        String result = null;

        if (isDeviceOnline()) {

            String queryString = null;
            if (params != null) {
                queryString = URLEncodedUtils.format(params, HTTP.UTF_8);
            }
            String urlString = getAbsoluteUrl(endpoint);
            if (queryString != null) {
                urlString += "?" + queryString;
            }

            String jsonString = null;
            try {
                // If serialization fails, the POST is still sent, but with no body.
                jsonString = Application.mapper.writeValueAsString(serializableObj);
                Log.i(NetworkManager.class.getSimpleName(), endpoint + ": " + jsonString);
            } catch (JsonProcessingException e) {
                e.printStackTrace();
            }


            HttpPost postRequest = new HttpPost(urlString);
            postRequest.setHeaders(getDeviceInfoHeaders());
            if (credentials != null) {
                postRequest.addHeader(BasicScheme.authenticate(credentials, HTTP.UTF_8, false));
            }

            if (jsonString != null) {
                try {
                    StringEntity entity = new StringEntity(jsonString, HTTP.UTF_8);
                    entity.setContentType("application/json");
                    postRequest.setEntity(entity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            try {
                HttpResponse httpResponse = httpClient.execute(postRequest);
                Log.i(NetworkManager.class.getSimpleName(), endpoint + ": " + httpResponse.getStatusLine().toString());

                HttpEntity entity = httpResponse.getEntity();
                int statusCode = httpResponse.getStatusLine().getStatusCode();
                if (entity != null && statusCode < 400) {
                    InputStream stream = entity.getContent();
                    result = IOUtils.toString(stream, HTTP.UTF_8);
                    Log.i(NetworkManager.class.getSimpleName(), endpoint + ": " + result);
                    stream.close();
                } else {
                    // The body is read to its end so that the client's single connection is free
                    // for the next request.
                    EntityUtils.consumeQuietly(entity);
                    dispatchHttpNotification(statusCode);
                }
            } catch (Exception e) {
                dispatchHttpNotification(Const.HTTP_500);
                e.printStackTrace();
            }

        } else {
            dispatchHttpNotification(Const.HTTP_NO_NETWORK);
        }

        return result;
    }

    private void dispatchHttpNotification(int statusCode) {

        // Only these five codes reach the event bus; any other value, including HTTP_NO_NETWORK, posts
        // nothing.
        switch (statusCode) {

            case Const.HTTP_400:
                notifyHttpStatusCode(Const.HTTP_400);
                break;
            case Const.HTTP_401:
                notifyHttpStatusCode(Const.HTTP_401);
                break;
            case Const.HTTP_403:
                notifyHttpStatusCode(Const.HTTP_403);
                break;
            case Const.HTTP_404:
                notifyHttpStatusCode(Const.HTTP_404);
                break;
            case Const.HTTP_500:
                notifyHttpStatusCode(Const.HTTP_500);
                break;
        }
    }

    private void notifyHttpStatusCode(int code) {

        Map<Integer, Object> map = new HashMap<>();
        // Subscribers find the status code under HTTP_STATUS_KEY of the posted map.
        map.put(Const.HTTP_STATUS_KEY, code);
        EventBus.getDefault().post(map);
    }

    /**
     * Applies to every later server request from this instance, until clearSimpleAuth is called.
     */
    public void setSimpleAuth(String username, String password) {
        credentials = new UsernamePasswordCredentials(username, password);
    }

    public void clearSimpleAuth() {
        credentials = null;
    }

    /**
     * The values are read from SettingsManager again for every request.
     */
    private Header[] getDeviceInfoHeaders() {

        SettingsManager sm = SettingsManager.getInstance();
        return new Header[]{
                new BasicHeader("app-version", sm.getAppVersion()),
                new BasicHeader("os-version", sm.getOsVersion()),
                new BasicHeader("imei", sm.getImei())
        };
    }

    /**
     * Base URL, then api/, then the endpoint, with no separator added, so the base URL is expected
     * to end with a slash.
     */
    public static String getAbsoluteUrl(String endpoint) {
        return SettingsManager.getInstance().getBaseUrl() + API_PATH_COMPONENT + endpoint;
    }

    /**
     * isConnectedOrConnecting also counts a network that is still connecting as online.
     */
    public static boolean isDeviceOnline() {

        ConnectivityManager cm = (ConnectivityManager) Application.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * A plain GET that sends no device headers and no credentials. Any status up to 500 counts as
     * reachable: 404 gives true, while 503 gives false. An exception gives false. The body is
     * consumed in every case so the connection is released.
     */
    public Boolean isHostReachable(String host) {

        Boolean success = false;

        if (isDeviceOnline()) {

            HttpGet getRequest = new HttpGet(host);
            try {
                HttpResponse httpResponse = httpClient.execute(getRequest);
                EntityUtils.consumeQuietly(httpResponse.getEntity());
                if (httpResponse.getStatusLine().getStatusCode() <= 500) {
                    success = true;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            dispatchHttpNotification(Const.HTTP_NO_NETWORK);
        }
        return success;
    }
}
