/*
 * Shows a map of farms (Allevamento) filtered by the species and disease held in the DataManager
 * singleton, centred on the user's position with two range circles around it. Camera moves are
 * debounced through a Handler, and after 500 ms without movement an AsyncTask collects the
 * filtered farms inside the visible bounds. Back on the main thread it clears the map and redraws
 * the user marker, the circles and one coloured marker per farm, recording each in markerMap so
 * info window clicks can find their farm. Location updates arrive over the EventBus between
 * onStart and onStop. Tapping an info window fixes a species, loads exams and records in the
 * background, then opens AllevamentoActivity.
 */
package it.velvotra.resolve.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import de.greenrobot.event.EventBus;

import it.velvotra.resolve.Const;
import it.velvotra.resolve.R;
import it.velvotra.resolve.activity.AllevamentoActivity;
import it.velvotra.resolve.activity.BaseActivity;
import it.velvotra.resolve.adapter.AllevamentoInfoWindowAdapter;
import it.velvotra.resolve.dialog.FilterDialog;
import it.velvotra.resolve.manager.DataManager;
import it.velvotra.resolve.manager.LocationManager;
import it.velvotra.resolve.model.Allevamento;
import it.velvotra.resolve.model.Malattia;
import it.velvotra.resolve.model.Specie;
import it.velvotra.resolve.util.ScaleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class MapFragment extends Fragment {
  /**
   * Bundle key under which circlesHidden survives recreation; it is read back in onCreate.
   */
  private static final String CIRCLES_KEY = "circlesKey";

  // threshold of inactivity for ui refresh
  private static final int MARKERS_REDRAW_DELAY = 500;
  // zoom level required for allevamenti to be visible
  private static final double MARKERS_ZOOM_THRESHOLD = 12;

  // circles radius (meters)
  private static final Double INNER_CIRCLE_RADIUS = 1000D;
  private static final Double OUTER_CIRCLE_RADIUS = 2000D;

  // views
  private RelativeLayout mapContainer;
  private MapView mapView;
  private TextView zoomHint;
  private TextView malattiaStripe;
  private ProgressBar progressBar;

  private ScaleBar scaleBar;

  private GoogleMap map;
  /**
   * Created lazily by setupUserMarker and set back to null after map.clear() wipes every overlay,
   * so the next setup call adds it again.
   */
  private Marker userLocationMarker;

  /**
   * Both circles are created together and nulled together after map.clear(); setupCircles adds
   * them only when both are null.
   */
  private Circle innerCircle, outerCircle;

  private Location userLocation;
  /**
   * Last camera reported by the camera listener; the background task reads its zoom to decide
   * whether any farm is drawn.
   */
  private CameraPosition currentCamPosition;

  // menu items checked
  private Boolean circlesHidden;

  // markers tasks related
  private Handler markerTaskHandler;
  /**
   * Debounced redraw that never refetches farms; it is skipped once when the camera change came
   * from a marker tap.
   */
  private Runnable markerTaskRunnable;
  /**
   * Only the newest task is kept, and the previous one is cancelled before a new one starts, so a
   * cancelled task's onPostExecute never clears the map.
   */
  private AsyncTask<Boolean, Void, List<Allevamento>> markersTask;

  /**
   * Captured in onPreExecute on the main thread because doInBackground runs on a worker thread and
   * must not query the map.
   */
  private LatLngBounds bbox;
  /**
   * The same instance is handed to the info window adapter, so both see the entries that each
   * redraw clears and refills.
   */
  private Map<Marker, Allevamento> markerMap = new HashMap<>();
  /**
   * A tap moves the camera onto the marker; without this flag the resulting redraw would call
   * map.clear() and remove the tapped marker with its open info window.
   */
  private Boolean markerTapped = false;

  private FilterDialog filterDialog;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);

    userLocation = LocationManager.getInstance().getCurrentLocation();
    if (savedInstanceState != null) {
      // getBoolean yields false when the key is absent.
      circlesHidden = savedInstanceState.getBoolean(CIRCLES_KEY);
    } else {
      circlesHidden = false;
    }

    // Created on the main thread, so the delayed runnable also runs there and may touch the map.
    markerTaskHandler = new Handler();
    markerTaskRunnable = new Runnable() {
      @Override public void run() {
        if (!markerTapped) {
          if (markersTask != null) markersTask.cancel(true);
          refreshMarkersTask(false);
        }
        // Reset after every run so only one refresh is skipped per tap.
        markerTapped = false;
      }
    };

    // Closing the filter dialog may change species or disease, so its dismiss listener refetches
    // the farms and updates the stripe.
    filterDialog = new FilterDialog(getActivity());
    filterDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override public void onDismiss(DialogInterface d) {
        if (markersTask != null) markersTask.cancel(true);
        // True makes the task recompute the filtered farms before the viewport filter.
        refreshMarkersTask(true);
        markerTapped = false;
        setupMalattiaStripe();
      }
    });
  }

  @Nullable @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.fragment_map, container, false);

    mapContainer = (RelativeLayout) v.findViewById(R.id.mapContainer);
    progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
    malattiaStripe = (TextView) v.findViewById(R.id.malattiaStripe);

    mapView = (MapView) v.findViewById(R.id.mapView);
    // MapView needs every lifecycle call forwarded; the matching calls sit in onResume, onPause,
    // onDestroy, onLowMemory and onSaveInstanceState.
    mapView.onCreate(savedInstanceState);
    map = mapView.getMap();
    // The built-in location dot is off; the user is drawn with a custom marker instead.
    map.setMyLocationEnabled(false);
    map.getUiSettings().setZoomControlsEnabled(false);
    map.getUiSettings().setRotateGesturesEnabled(false);
    map.getUiSettings().setTiltGesturesEnabled(false);
    map.getUiSettings().setMapToolbarEnabled(false);

    zoomHint = (TextView) v.findViewById(R.id.zoomHint);

    map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
      @Override public void onCameraChange(CameraPosition cameraPosition) {
        currentCamPosition = cameraPosition;
        // Uses the same threshold as the background task, so the hint shows exactly when farms are
        // left off the map.
        if (cameraPosition.zoom >= MARKERS_ZOOM_THRESHOLD) {
          zoomHint.setVisibility(View.GONE);
        } else {
          zoomHint.setVisibility(View.VISIBLE);
        }
        // Reschedules the redraw on every move, so only the last move of a gesture triggers it.
        onCameraChangeCallback();
        scaleBar.invalidate();
      }
    });
    map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
      @Override public boolean onMarkerClick(Marker marker) {
        // Returning false keeps the default behaviour of opening the info window and centring the
        // camera, which fires a camera change.
        markerTapped = true;
        return false;
      }
    });
    map.setInfoWindowAdapter(new AllevamentoInfoWindowAdapter(getActivity(), markerMap));
    map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
      @Override public void onInfoWindowClick(Marker marker) {
        final DataManager dm = DataManager.getInstance();
        final Allevamento a = markerMap.get(marker);
        // Null for markers not put in markerMap, such as the user marker.
        if (a != null) {
          // More than one species is currently selected.
          if (dm.getSpecieSet().size() > 1) { // multiselection mode
            // Only a farm with both counts positive asks which species to show; a null count
            // counts as absent.
            if ((a.getSuini() != null) && (a.getCinghiali() != null) && (a.getSuini() > 0) && (a.getCinghiali() > 0)) { // mixed allevamento case
              // convert specie map to array
              String[] specieArray = new String[dm.getSpecies().size()];
              // The array follows the species map's entry order; the choice at index which is
              // later read from values() of the same map, which iterates in that same order.
              int i = 0;
              for (final Map.Entry<Long, Specie> entry : dm.getSpecies().entrySet()) {
                specieArray[i] = entry.getValue().getNome();
                i++;
              }
              // dialog to decide which data to retrieve for allevamento
              new MaterialDialog.Builder(getActivity())
                  .title("Seleziona la specie di cui vuoi vedere gli esami")
                  .items(specieArray)
                  .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                      // The initial selection of -1 means confirming without picking leaves the
                      // dialog open and opens nothing.
                      if (which < 0) { // confirmed with no species chosen
                        return false;
                      }
                      dm.setCurrentAllevamento(a);
                      dm.setSpecieSelected(new ArrayList<>(dm.getSpecies().values()).get(which).getId());
                      goToAllevamentoActivity(a);
                      return true;
                    }
                  })
                  .positiveText("Conferma")
                  .show();
            } else { // pure allevamento case
              dm.setCurrentAllevamento(a);
              // Takes the first species in the selected set.
              dm.setSpecieSelected((Long) dm.getSpecieSet().toArray()[0]);
              goToAllevamentoActivity(a);
            }
          } else { // single selection mode
            dm.setCurrentAllevamento(a);
            // With a single selected species this is its only element.
            dm.setSpecieSelected((Long) dm.getSpecieSet().toArray()[0]);
            goToAllevamentoActivity(a);
          }
        }
      }
    });

    // Scale bar layout: full width, 50 dp high, 10 dp margins, placed over the map inside the
    // container.
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DataManager.dpTopx(50));
    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
    params.setMargins(DataManager.dpTopx(10), DataManager.dpTopx(10), DataManager.dpTopx(10), DataManager.dpTopx(10));
    scaleBar = new ScaleBar(getActivity(), map);
    scaleBar.setLayoutParams(params);
    mapContainer.addView(scaleBar);

    return v;
  }

  @Override public void onSaveInstanceState(Bundle savedInstanceState) {
    // save map circles state
    savedInstanceState.putBoolean(CIRCLES_KEY, circlesHidden);
    // Map state is saved into the same bundle before the superclass call.
    mapView.onSaveInstanceState(savedInstanceState);
    super.onSaveInstanceState(savedInstanceState);
  }

  @Override public void onStart() {
    super.onStart();
    // Registering here means location events reach onEventMainThread only while the fragment is
    // started.
    EventBus.getDefault().register(this);
  }

  @Override public void onResume() {
    super.onResume();
    mapView.onResume();
    // The marker and circles need userLocation; the stripe reflects the currently selected
    // disease.
    setupUserMarker();
    setupCircles();
    setupMalattiaStripe();
    Bundle bundle = this.getArguments();
    if (bundle != null) { // center on the allevamento passed in the arguments
      String s = bundle.getString(Const.ALLEVAMENTO_EXTRA);
      // A farm passed as a serialized string is centred at zoom 15 with animation; otherwise the
      // camera jumps to the user at zoom 16, and either move fires the camera listener and so a
      // redraw.
      Allevamento a = (Allevamento) DataManager.deserializeObj(s, Allevamento.class);
      Location l = new Location("AllevamentoLocation");
      l.setLatitude(a.getGeometry().getLatitude());
      l.setLongitude(a.getGeometry().getLongitude());
      moveCamera(l, 15, true);
    } else {
      moveToUserLocation(false);
    }
  }

  @Override public void onStop() {
    super.onStop();
    EventBus.getDefault().unregister(this);
  }

  @Override public void onPause() {
    super.onPause();
    mapView.onPause();
  }

  @Override public void onDestroy() {
    super.onDestroy();
    mapView.onDestroy();
  }

  @Override public void onLowMemory() {
    super.onLowMemory();
    mapView.onLowMemory();
  }

  @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.filter, menu);
    inflater.inflate(R.menu.circles, menu);
    inflater.inflate(R.menu.userlocation, menu);
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    switch (id) {
      case R.id.circles:
        // Flips the flag and reapplies visibility to both circles at once.
        this.circlesHidden = !this.circlesHidden;
        setupCircles();
        break;
      case R.id.filter:
        filterDialog.show();
        break;
      case R.id.userlocation:
        moveToUserLocation(true);
        break;
      default:
        return super.onOptionsItemSelected(item);
    }
    // Handled items also return the superclass result.
    return super.onOptionsItemSelected(item);
  }

  /**
   * Called by EventBus on the main thread for posted Map events; only an entry under
   * LOCATION_UPDATE_KEY is used.
   */
  public void onEventMainThread(Map<Integer, Object> event) {
    // LOCATION_UPDATE_KEY carries the updated user location
    if ((event != null) && event.containsKey(Const.LOCATION_UPDATE_KEY)) {
      userLocation = (Location) event.get(Const.LOCATION_UPDATE_KEY);
      setupUserMarker();
      setupCircles();
    }
  }

  private void onCameraChangeCallback() {
    // Debounce: changes at 0, 200 and 400 ms leave one run at 900 ms, since each change removes
    // the pending run first.
    markerTaskHandler.removeCallbacks(markerTaskRunnable);
    markerTaskHandler.postDelayed(markerTaskRunnable, MARKERS_REDRAW_DELAY);
  }

  private void setupUserMarker() {
    LatLng target = new LatLng(userLocation.getLatitude(), userLocation.getLongitude());
    if (userLocationMarker == null) {
      userLocationMarker = map.addMarker(new MarkerOptions()
          .position(target)
          .anchor(0.5F, 0.5F)
          .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_user_location)));
    }
    // Runs on every call, so a new location moves the existing marker.
    userLocationMarker.setPosition(target);
  }

  private void setupCircles() {
    LatLng target = new LatLng(userLocation.getLatitude(), userLocation.getLongitude());
    if (innerCircle == null && outerCircle == null) {
      innerCircle = map.addCircle(new CircleOptions()
          .center(target)
          .radius(INNER_CIRCLE_RADIUS)
          .strokeColor(Color.RED)
          .strokeWidth(6)
          .fillColor(0x11FF0000));
      outerCircle = map.addCircle(new CircleOptions()
          .center(target)
          .radius(OUTER_CIRCLE_RADIUS)
          .strokeColor(Color.BLUE)
          .strokeWidth(4)
          .fillColor(0x110000FF));
    }
    innerCircle.setCenter(target);
    outerCircle.setCenter(target);
    // Visibility is reapplied on every call, so a toggle or a redraw after map.clear() keeps the
    // user's choice.
    if (circlesHidden) {
      innerCircle.setVisible(false);
      outerCircle.setVisible(false);
    } else {
      innerCircle.setVisible(true);
      outerCircle.setVisible(true);
    }
  }

  private void setupMalattiaStripe() {
    DataManager dm = DataManager.getInstance();
    // When a disease id is set but has no entry or a blank name, the stripe keeps its current
    // state.
    if (dm.getMalattiaSelected() != null) {
      Malattia m = dm.getMalattie().get(dm.getMalattiaSelected());
      if (m != null && StringUtils.isNotBlank(m.getNome())) {
        malattiaStripe.setText(m.getNome());
        malattiaStripe.setVisibility(View.VISIBLE);
      }
    } else {
      malattiaStripe.setVisibility(View.GONE);
    }
  }

  /**
   * The flag travels to doInBackground as params[0].
   */
  private void refreshMarkersTask(final Boolean refreshAllevamenti) {
    markersTask = new AsyncTask<Boolean, Void, List<Allevamento>>() {
      @Override protected void onPreExecute() {
        super.onPreExecute();
        bbox = map.getProjection().getVisibleRegion().latLngBounds;
        progressBar.setVisibility(View.VISIBLE);
      }

      @Override protected List<Allevamento> doInBackground(Boolean... params) {
        DataManager dm = DataManager.getInstance();
        if (params[0]) { // refresh filtered allevamenti
          dm.refreshAllevamentiFiltered(dm.getSpecieSet());
        }
        Map<Long, Allevamento> allevamentiFiltered = dm.getAllevamentiFiltered();
        // filter out allevamento not in current viewport
        List<Allevamento> allevamentiToDraw = new ArrayList<>();
        if ((allevamentiFiltered != null) && (allevamentiFiltered.size() > 0)) {
          // Below zoom 12 the list stays empty, so the redraw removes every farm marker.
          if (currentCamPosition.zoom >= MARKERS_ZOOM_THRESHOLD) {
            for (Map.Entry<Long, Allevamento> entry : allevamentiFiltered.entrySet()) {
              Allevamento a = entry.getValue();
              // Compares against the bounds captured in onPreExecute, not the live camera.
              if (a.isInside(bbox)) {
                allevamentiToDraw.add(a);
              }
            }
          }
        }
        return allevamentiToDraw;
      }

      @Override protected void onPostExecute(List<Allevamento> allevamentiToDraw) {
        super.onPostExecute(allevamentiToDraw);
        // clear() removes every overlay, including the user marker and circles, so their
        // references are nulled and recreated with current location and visibility.
        map.clear();
        markerMap.clear();
        userLocationMarker = null;
        innerCircle = null;
        outerCircle = null;
        setupUserMarker();
        setupCircles();
        DataManager dm = DataManager.getInstance();
        // Hue depends on the disease, so without a matching disease no farm markers are drawn.
        Malattia currentMalattia = dm.getMalattie().get(dm.getMalattiaSelected());
        if (currentMalattia != null) {
          for (Allevamento a : allevamentiToDraw) {
            Marker m = map.addMarker(new MarkerOptions()
                .position(new LatLng(a.getGeometry().getLatitude(), a.getGeometry().getLongitude()))
                .icon(BitmapDescriptorFactory.defaultMarker(a.getHue(currentMalattia))));
            // Lets info window clicks and the adapter map a marker back to its farm.
            markerMap.put(m, a);
          }
        }
        progressBar.setVisibility(View.INVISIBLE);
      }
    }.execute(refreshAllevamenti);
  }

  private void moveToUserLocation(Boolean animated) {
    // Fixed zoom 16; skipped like any move when the location is invalid.
    moveCamera(userLocation, 16, animated);
  }

  private void moveCamera(Location location, Integer zoom, Boolean animated) {
    // Nothing happens for an invalid location or before the map exists.
    if (LocationManager.isValidLocation(location) && (map != null)) {
      CameraPosition cameraPosition = new CameraPosition.Builder()
          .target(new LatLng(location.getLatitude(), location.getLongitude()))
          .zoom(zoom)
          .bearing(0)
          .tilt(0)
          .build();
      if (animated) {
        map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
      } else {
        map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
      }
    }
  }

  /**
   * Exams depend on the selected species and disease, so both must be set before this is called,
   * as each caller does.
   */
  private void goToAllevamentoActivity(final Allevamento a) {
    new AsyncTask<Void, Void, Void>() {
      @Override protected void onPreExecute() {
        super.onPreExecute();
        ((BaseActivity) getActivity()).showProgress();
      }

      @Override protected Void doInBackground(Void... params) {
        DataManager dm = DataManager.getInstance();
        // Runs off the main thread and fills the farm object in place before it becomes current.
        a.setEsami(dm.getEsami(a.getId(), dm.getSpecieSelected(), dm.getMalattiaSelected()));
        a.setAnagrafiche(dm.getAnagrafe(a.getId()));
        return null;
      }

      @Override protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (getActivity() == null) { // the screen was left or turned while loading
          return;
        }
        ((BaseActivity) getActivity()).dismissProgress();
        // Set again after loading so the screen opened next gets the farm with exams and records
        // filled.
        DataManager.getInstance().setCurrentAllevamento(a);
        Intent i = new Intent(getActivity(), AllevamentoActivity.class);
        startActivity(i);
      }
    }.execute();
  }
}
