/*
 * Checks DataManager and NetworkManager directly, without any screens. It covers the data calls
 * against the served test data, the nearest-first order of both farm filters, and helpers that no
 * screen calls. Those helpers include posting to a local HTTP server. Extending AppTest means the
 * singletons are dropped after each test.
 */
package it.velvotra.resolve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.google.android.gms.maps.model.LatLng;
import com.sun.net.httpserver.HttpServer;

import it.velvotra.resolve.manager.DataManager;
import it.velvotra.resolve.manager.NetworkManager;
import it.velvotra.resolve.manager.SettingsManager;
import it.velvotra.resolve.model.Allevamento;
import it.velvotra.resolve.model.Anagrafe;
import it.velvotra.resolve.model.Esame;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.io.IOUtils;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;

public class DataTest extends AppTest {

    /**
     * Builds a set so map keys compare without regard to order.
     */
    private static HashSet<Long> ids(Long... ids) {
        return new HashSet<>(Arrays.asList(ids));
    }

    @Test
    public void dataCallsAskTheServerForWhatTheScreensShow() {
        // Credentials are set directly, because no login screen runs here.
        NetworkManager.getInstance().setSimpleAuth(TestApplication.USER, TestApplication.PASSWORD);
        DataManager dm = DataManager.getInstance();

        // With only farm 3 and nulls, both exams 4 and 5 come back. Passing 2 and 1 narrows the
        // result to exam 5.
        assertEquals(ids(4L, 5L), dm.getEsami(3L, null, null).keySet());
        assertEquals(ids(5L), dm.getEsami(3L, 2L, 1L).keySet());

        List<Anagrafe> anagrafe = dm.getAnagrafe(3L);
        assertEquals(2, anagrafe.size());
        assertEquals("Cascina", anagrafe.get(0).getComune());

        assertEquals("001PI002", dm.getAllevamento(2L).getCodice317());

        // The call returns true and fills getAllevamentiFiltered. Id set {1} gives four farms, and
        // {1, 2} gives six.
        assertTrue(dm.refreshAllevamentiFiltered(ids(1L)));
        assertEquals(ids(101L, 103L, 104L, 105L), dm.getAllevamentiFiltered().keySet());
        assertTrue(dm.refreshAllevamentiFiltered(ids(1L, 2L)));
        assertEquals(6, dm.getAllevamentiFiltered().size());
    }

    @Test
    public void farmsAtEqualDistancesSortNearestFirst() {
        // 40 farms on 5 sites north of the centre, several farms to a site, in registry order
        Map<Long, Allevamento> farms = new LinkedHashMap<>();
        for (long id = 0; id < 40; id++) {
            // id * 7 % 5 spreads the ids over 0 to 4 out of order: ids 0 to 4 map to 0, 2, 4, 1
            // and 3. The result is 8 farms on each of 5 latitudes, 0.001 degrees apart.
            double lat = 43.72 + 0.001 * (id * 7 % 5);
            farms.put(id, (Allevamento) DataManager.deserializeObj("{\"id\": " + id + ", \"codice317\": \"PI" + id
                    + "\", \"geometry\": {\"type\": \"Point\", \"coordinates\": [10.40, " + lat + "]}}", Allevamento.class));
        }
        LatLng centre = new LatLng(43.72, 10.40);
        // Lower-case "pi" must match every PIn code. The farthest site lies about 445 m north,
        // well inside 5000 m, so both filters must keep all 40 farms.
        for (List<Allevamento> sorted : Arrays.asList(DataManager.filterAllevamentiWithQuery(farms, "pi", centre),
                DataManager.filterAllevamentiWithRadius(farms, centre, 5000))) {
            assertEquals(40, sorted.size());
            for (int i = 1; i < sorted.size(); i++) {
                // Every farm shares the centre's longitude, so a higher latitude means farther
                // away. Non-decreasing latitudes mean nearest first, with ties in any order.
                assertTrue(sorted.get(i - 1).getGeometry().getLatitude() <= sorted.get(i).getGeometry().getLatitude());
            }
        }
    }

    @Test
    public void callsWithNoCallerInTheApp() throws Exception {
        NetworkManager nm = NetworkManager.getInstance();
        // Reads a bundled file by name, here the species list.
        assertTrue(nm.getDataFromAsset("specie", null).contains("Cinghiale"));
        assertTrue(DataManager.isValidEmail("mario.rossi@asl.toscana.it"));
        assertFalse(DataManager.isValidEmail("mario.rossi@asl"));
        assertEquals(Color.RED, DataManager.getColorFromHexString("#FF0000"));

        AtomicReference<String> body = new AtomicReference<>();
        AtomicReference<String> auth = new AtomicReference<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path under /api/ lands here. A path ending in rifiuta gets 400, and any other path
        // gets 201 with a small JSON body. The request body and the Authorization header are kept
        // for the assertions.
        server.createContext("/api/", exchange -> {
            boolean refused = exchange.getRequestURI().getPath().endsWith("rifiuta");
            body.set(IOUtils.toString(exchange.getRequestBody(), StandardCharsets.UTF_8));
            auth.set(exchange.getRequestHeaders().getFirst("Authorization"));
            byte[] answer = (refused ? "{\"errore\":1}" : "{\"id\":7}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(refused ? 400 : 201, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        try {
            SettingsManager.getInstance().setBaseUrl(base);
            nm.setSimpleAuth("mario", "rossi");
            Esame esame = new Esame();
            esame.setRdp("RDP-9");

            // A 400 reply makes postData return null.
            assertNull(nm.postData("rifiuta", null, esame));
            assertTrue(nm.isHostReachable(base));
            // neither the refusal nor the reachability check holds the connection
            assertEquals("{\"id\":7}", nm.postData("esame", Arrays.asList(new BasicNameValuePair("q", "1")), esame));
            // The exam is sent as JSON in the body, with Basic auth built from setSimpleAuth.
            assertTrue(body.get().contains("\"rdp\":\"RDP-9\""));
            assertTrue(auth.get().startsWith("Basic "));
        } finally {
            server.stop(0);
        }
        // Once the server has stopped, the same address is reported unreachable.
        assertFalse(nm.isHostReachable(base));
    }
}
