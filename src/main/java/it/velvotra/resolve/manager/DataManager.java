/*
 * Fetches Allevamento, Specie, Malattia, Esame and Anagrafe data through NetworkManager.getData
 * and parses the JSON with Application.mapper. It keeps the Allevamento, Specie and Malattia lists
 * in insertion-ordered maps on one shared instance. Each refresh method clears its map before
 * fetching, so after a failed call the map is empty and the method returns false. The
 * single-record and Esame or Anagrafe lookups return fresh results and store nothing. The instance
 * also holds selection fields that callers set and read, and a species id set handed out by
 * reference. Static helpers filter farms by text or radius and sort them by distance, and handle
 * colours, JSON round trips, email checks and dp conversion.
 */
package it.velvotra.resolve.manager;

import android.graphics.Color;
import android.util.Log;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.google.android.gms.maps.model.LatLng;

import it.velvotra.resolve.Application;
import it.velvotra.resolve.model.Allevamento;
import it.velvotra.resolve.model.Anagrafe;
import it.velvotra.resolve.model.Esame;
import it.velvotra.resolve.model.Malattia;
import it.velvotra.resolve.model.Specie;
import it.velvotra.resolve.util.ColorGenerator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Only getInstance is synchronized; every other method reads and writes the fields without any
 * lock.
 */
public class DataManager {

    /**
     * These names are appended to the base URL and api/ path by NetworkManager, or opened as asset
     * files when Const.DEBUG_MODE is on.
     */
    private static final String ANAGRAFE_ENDPOINT = "anagrafe";
    private static final String ALLEVAMENTO_ENDPOINT = "allevamento";
    private static final String SPECIE_ENDPOINT = "specie";
    private static final String ESAME_ENDPOINT = "esame";
    private static final String MALATTIA_ENDPOINT = "malattia";

    private static DataManager instance = null;
    public static final Random rand = new Random();

    /**
     * Keyed by getGid(), and LinkedHashMap keeps the server's order. A repeated gid replaces the
     * earlier value but keeps the position of its first insertion.
     */
    private Map<Long, Allevamento> allevamenti = new LinkedHashMap<>();
    /**
     * Filled only by refreshAllevamentiFiltered and kept apart from allevamenti, so a filtered
     * fetch leaves the full list untouched.
     */
    private Map<Long, Allevamento> allevamentiFiltered = new LinkedHashMap<>();
    /**
     * species and malattie are keyed by getId(), with the same ordering and replacement rule as
     * allevamenti.
     */
    private Map<Long, Specie> species = new LinkedHashMap<>();
    private Map<Long, Malattia> malattie = new LinkedHashMap<>();
    /**
     * Nothing in this class adds to this set; getSpecieSet returns this same instance, so whatever
     * callers put in it stays on the singleton.
     */
    private Set<Long> specieSet = new HashSet<>();
    private Allevamento currentAllevamento;
    private Esame currentEsame;
    private Long malattiaSelected;
    private Long specieSelected;
    private ColorGenerator colorGenerator = ColorGenerator.MATERIAL;

    private DataManager() {
    }

    /**
     * Lazy singleton. The synchronized keyword stops two threads that call it first at the same
     * time from creating two instances.
     */
    public synchronized static DataManager getInstance() {
        if (instance == null) {
            instance = new DataManager();
        }
        return instance;
    }

    /**
     * The && chain stops at the first false. If refreshAllevamenti fails, malattie and species are
     * not fetched again and keep their previous contents. If refreshMalattie fails, species keeps
     * its previous contents.
     */
    public Boolean refreshData() {

        return refreshAllevamenti() && refreshMalattie() && refreshSpecies();
    }

    public Boolean refreshAllevamenti() {

        Boolean success = false;
        // A null params list sends no query string, so the whole list is requested. The call
        // blocks until the response arrives or the request fails.
        String responseString = NetworkManager.getInstance().getData(ALLEVAMENTO_ENDPOINT, null);

        // The map is cleared before the response is checked, so a network or parse failure leaves
        // it empty rather than holding the previous data.
        allevamenti.clear();
        if (responseString != null) {
            try {
                // The anonymous TypeReference keeps the generic element type, so Jackson builds
                // Allevamento objects rather than plain maps.
                List<Allevamento> l = Application.mapper.readValue(responseString, new TypeReference<List<Allevamento>>() {});
                if (l != null) {
                    for (Allevamento a : l) {
                        allevamenti.put(a.getGid(), a);
                    }
                    // An empty JSON array also counts as success and leaves the map empty.
                    success = true;
                }
            } catch (JsonParseException e) {
                Log.e(DataManager.class.getSimpleName(), e.getMessage());
            } catch (JsonMappingException e) {
                Log.e(DataManager.class.getSimpleName(), e.getMessage());
            } catch (IOException e) {
                Log.e(DataManager.class.getSimpleName(), e.getMessage());
            }
        }
        return success;
    }

    /**
     * Returns the live map, not a copy; the next refresh clears it in place.
     */
    public Map<Long, Allevamento> getAllevamenti() {
        return allevamenti;
    }

    public Boolean refreshAllevamentiFiltered(Set<Long> specieId) {

        Boolean success = false;
        ArrayList<NameValuePair> params = new ArrayList<>();
        // Ids are joined with commas in the set's iteration order. For example, {3, 7} becomes
        // specieId=3,7, sent as 3%2C7 once encoded. An empty set sends an empty value.
        params.add(new BasicNameValuePair("specieId", StringUtils.join(specieId, ',')));
        String responseString = NetworkManager.getInstance().getData(ALLEVAMENTO_ENDPOINT, params);

        allevamentiFiltered.clear();
        if (responseString != null) {
            try {
                List<Allevamento> l = Application.mapper.readValue(responseString, new TypeReference<List<Allevamento>>() {});
                if (l != null) {
                    for (Allevamento a : l) {
                        allevamentiFiltered.put(a.getGid(), a);
                    }
                    success = true;
                }
            } catch (JsonParseException e) {
                Log.e(DataManager.class.getSimpleName(), e.getMessage());
            } catch (JsonMappingException e) {
                Log.e(DataManager.class.getSimpleName(), e.getMessage());
            } catch (IOException e) {
                Log.e(DataManager.class.getSimpleName(), e.getMessage());
            }
        }
        return success;
    }

    public Map<Long, Allevamento> getAllevamentiFiltered() {
        return allevamentiFiltered;
    }

    /**
     * Fetches one record without touching allevamenti. The server answer is still parsed as a
     * list, and only its first element is used. Returns null for an empty list, a parse failure or
     * a null response. A null id is sent as the text null.
     */
    public Allevamento getAllevamento(Long allevamentoId) {

        Allevamento a = null;

        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("id", String.valueOf(allevamentoId)));
        String responseString = NetworkManager.getInstance().getData(ALLEVAMENTO_ENDPOINT, params);

        if (responseString != null) {
            try {
                List<Allevamento> l = Application.mapper.readValue(responseString, new TypeReference<List<Allevamento>>() {});
                if (l != null && l.size() > 0) {
                    a = l.get(0);
                }
            } catch (JsonParseException e) {
                Log.e(DataManager.class.getSimpleName(), e.getMessage());
            } catch (JsonMappingException e) {
                Log.e(DataManager.class.getSimpleName(), e.getMessage());
            } catch (IOException e) {
                Log.e(DataManager.class.getSimpleName(), e.getMessage());
            }
        }
        return a;
    }

    /**
     * Returns the parsed list as it comes, which may be empty; null means the request or the
     * parsing failed.
     */
    public List<Anagrafe> getAnagrafe(Long allevamentoId) {

        List<Anagrafe> l = null;

        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("allevamentoId", String.valueOf(allevamentoId)));
        String responseString = NetworkManager.getInstance().getData(ANAGRAFE_ENDPOINT, params);

        if (responseString != null) {
            try {
                l = Application.mapper.readValue(responseString, new TypeReference<List<Anagrafe>>() {});
            } catch (JsonParseException e) {
                Log.e(DataManager.class.getSimpleName(), e.getMessage());
            } catch (JsonMappingException e) {
                Log.e(DataManager.class.getSimpleName(), e.getMessage());
            } catch (IOException e) {
                Log.e(DataManager.class.getSimpleName(), e.getMessage());
            }
        }
        return l;
    }

    public Boolean refreshSpecies() {

        Boolean success = false;
        String responseString = NetworkManager.getInstance().getData(SPECIE_ENDPOINT, null);

        species.clear();
        if (responseString != null) {
            try {
                List<Specie> l = Application.mapper.readValue(responseString, new TypeReference<List<Specie>>() {});
                if (l != null) {
                    for (Specie s : l) {
                        // On every refresh each Specie gets a colour from colorGenerator before it
                        // is stored, so colours are not carried over from the objects of an
                        // earlier refresh.
                        s.setColore(colorGenerator.getRandomColor());
                        species.put(s.getId(), s);
                    }
                    success = true;
                }
            } catch (JsonParseException e) {
                Log.e(DataManager.class.getSimpleName(), e.getMessage());
            } catch (JsonMappingException e) {
                Log.e(DataManager.class.getSimpleName(), e.getMessage());
            } catch (IOException e) {
                Log.e(DataManager.class.getSimpleName(), e.getMessage());
            }
        }
        return success;
    }

    public Map<Long, Specie> getSpecies() {
        return species;
    }

    public Boolean refreshMalattie() {

        Boolean success = false;
        String responseString = NetworkManager.getInstance().getData(MALATTIA_ENDPOINT, null);

        malattie.clear();
        if (responseString != null) {
            try {
                List<Malattia> l = Application.mapper.readValue(responseString, new TypeReference<List<Malattia>>() {});
                if (l != null) {
                    for (Malattia m : l) {
                        malattie.put(m.getId(), m);
                    }
                    success = true;
                }
            } catch (JsonParseException e) {
                Log.e(DataManager.class.getSimpleName(), e.getMessage());
            } catch (JsonMappingException e) {
                Log.e(DataManager.class.getSimpleName(), e.getMessage());
            } catch (IOException e) {
                Log.e(DataManager.class.getSimpleName(), e.getMessage());
            }
        }
        return success;
    }

    public Map<Long, Malattia> getMalattie() {
        return malattie;
    }

    /**
     * allevamentoId is always sent, while specieId and malattiaId are added only when non-null, so
     * passing null leaves that filter out. Never returns null: a failure gives an empty map, which
     * looks the same as no results. Entries are keyed by getId() in server order.
     */
    public Map<Long, Esame> getEsami(Long allevamentoId, Long specieId, Long malattiaId) {

        Map<Long, Esame> esami = new LinkedHashMap<>();

        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("allevamentoId", String.valueOf(allevamentoId)));

        if (specieId != null) {
            params.add(new BasicNameValuePair("specieId", String.valueOf(specieId)));
        }
        if (malattiaId != null) {
            params.add(new BasicNameValuePair("malattiaId", String.valueOf(malattiaId)));
        }
        String responseString = NetworkManager.getInstance().getData(ESAME_ENDPOINT, params);

        if (responseString != null) {

            try {
                List<Esame> l = Application.mapper.readValue(responseString, new TypeReference<List<Esame>>() {});
                if (l != null) {
                    for (Esame e : l) {
                        esami.put(e.getId(), e);
                    }
                }
            } catch (JsonParseException e) {
                Log.e(DataManager.class.getSimpleName(), e.getMessage());
            } catch (JsonMappingException e) {
                Log.e(DataManager.class.getSimpleName(), e.getMessage());
            } catch (IOException e) {
                Log.e(DataManager.class.getSimpleName(), e.getMessage());
            }
        }
        return esami;
    }

    public Allevamento getCurrentAllevamento() {
        return currentAllevamento;
    }

    public void setCurrentAllevamento(Allevamento currentAllevamento) {
        this.currentAllevamento = currentAllevamento;
    }

    public Esame getCurrentEsame() {
        return currentEsame;
    }

    public void setCurrentEsame(Esame currentEsame) {
        this.currentEsame = currentEsame;
    }

    public Long getMalattiaSelected() {
        return malattiaSelected;
    }

    public void setMalattiaSelected(Long malattiaSelected) {
        this.malattiaSelected = malattiaSelected;
    }

    public Set<Long> getSpecieSet() {
        return specieSet;
    }

    public Long getSpecieSelected() {
        return specieSelected;
    }

    public void setSpecieSelected(Long specieSelected) {
        this.specieSelected = specieSelected;
    }

    /**
     * Keeps each record whose getCodice317() is non-blank and contains the query, ignoring case.
     * For example, query ab matches code XAB12. An empty query keeps every record that has a code,
     * and a null query keeps none. The result is sorted ascending by
     * getDistanceFromLocation(center, true), and the input map is left unchanged.
     */
    public static List<Allevamento> filterAllevamentiWithQuery(Map<Long, Allevamento> allevamenti, String query, final LatLng center) {

        List<Allevamento> l = new ArrayList<>();

        for (Map.Entry<Long, Allevamento> entry : allevamenti.entrySet()) {
            Allevamento a = entry.getValue();

            if (StringUtils.isNotBlank(a.getCodice317()) && StringUtils.containsIgnoreCase(a.getCodice317(), query)) {
                l.add(a);
            }
        }

        Collections.sort(l, new Comparator<Allevamento>() {

            public int compare(Allevamento first, Allevamento second) {
                return Double.compare(first.getDistanceFromLocation(center, true), second.getDistanceFromLocation(center, true));
            }
        });

        return l;
    }

    /**
     * Keeps each record whose getDistanceFromLocation(center, false) is non-null and not greater
     * than radius, so a record exactly at radius is kept. The kept records are sorted by
     * getDistanceFromLocation(center, true), the same key that filterAllevamentiWithQuery uses.
     */
    public static List<Allevamento> filterAllevamentiWithRadius(Map<Long, Allevamento> allevamenti, final LatLng center, Integer radius) {

        List<Allevamento> l = new ArrayList<>();

        for (Map.Entry<Long, Allevamento> entry : allevamenti.entrySet()) {
            Allevamento a = entry.getValue();

            Double distance = a.getDistanceFromLocation(center, false);
            if (distance != null && distance <= radius) {
                l.add(a);
            }
        }

        Collections.sort(l, new Comparator<Allevamento>() {

            public int compare(Allevamento first, Allevamento second) {
                return Double.compare(first.getDistanceFromLocation(center, true), second.getDistanceFromLocation(center, true));
            }
        });

        return l;
    }

    public static boolean isValidEmail(String checkString) {
        String emailRegex = ".+@([A-Za-z0-9-_]+\\.)+[A-Za-z]{2}[A-Za-z]*";
        return checkString.matches(emailRegex);
    }

    public static int getColorFromHexString(String hexString) {
        // Color.parseColor accepts #RRGGBB, #AARRGGBB and some colour names, and throws
        // IllegalArgumentException for any other string.
        return Color.parseColor(hexString);
    }

    /**
     * Keeps only the hue, in degrees from 0 up to but not including 360; alpha, saturation and
     * value are dropped. Pure red gives 0, pure green 120 and pure blue 240.
     */
    public static float colorToHue(int color) {

        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        float hsv[] = new float[3];
        Color.RGBToHSV(red, green, blue, hsv);
        return hsv[0];
    }

    /**
     * Returns null instead of throwing when Jackson cannot write the object; the stack trace is
     * only printed.
     */
    public static String serializeObj(Object obj) {

        String serialized = null;

        try {
            serialized = Application.mapper.writeValueAsString(obj);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        return serialized;
    }

    /**
     * Returns null on any parse, mapping or read error, so callers must check for null before
     * casting the result to clazz.
     */
    public static Object deserializeObj(String serialized, Class clazz) {

        Object obj = null;

        try {
            obj = Application.mapper.readValue(serialized, clazz);
        } catch (JsonParseException e) {
            Log.e(DataManager.class.getSimpleName(), e.getMessage());
        } catch (JsonMappingException e) {
            Log.e(DataManager.class.getSimpleName(), e.getMessage());
        } catch (IOException e) {
            Log.e(DataManager.class.getSimpleName(), e.getMessage());
        }

        return obj;
    }

    public static int dpTopx(int dp) {
        float scale = Application.getContext().getResources().getDisplayMetrics().density;
        // Rounded to the nearest pixel: at density 1.5, 10 dp gives 15; at density 2.0, 20.
        return Math.round(dp * scale);
    }
}
