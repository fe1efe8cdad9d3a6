/*
 * Robolectric tests of the main screen after a login. They cover the drawer's swaps between map,
 * list and search, and the filter dialog that picks a disease and then its species. They check the
 * map's user marker, circles, farm markers, zoom hint and scale bar, and opening a farm from the
 * map, the list and the search. The map is the stub GoogleMap, which puts markers, circles and the
 * info window into the MapView as child views, so the helpers find them by scanning its children
 * and click them like any view. Filtering, moving the camera and opening a farm each wait for the
 * app's loading through AppTest helpers before DataManager's filtered or current farm is checked.
 */
package it.velvotra.resolve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import it.velvotra.resolve.activity.AllevamentoActivity;
import it.velvotra.resolve.activity.MainActivity;
import it.velvotra.resolve.adapter.MalattiaAdapter;
import it.velvotra.resolve.dialog.FilterDialog;
import it.velvotra.resolve.fragment.FilteringFragment;
import it.velvotra.resolve.fragment.ListFragment;
import it.velvotra.resolve.fragment.MapFragment;
import it.velvotra.resolve.manager.DataManager;
import it.velvotra.resolve.model.Allevamento;
import it.velvotra.resolve.util.ScaleBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends AppTest {

    /**
     * The cast expects the filter menu item to leave a FilterDialog as the latest dialog; if
     * another dialog were shown last, this would throw ClassCastException.
     */
    private static FilterDialog openFilter(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.filter);
        return (FilterDialog) ShadowDialog.getLatestDialog();
    }

    private static void tap(FilterDialog dialog, int position) {
        ListView list = (ListView) dialog.findViewById(R.id.listView);
        // Robolectric's ListView has no child rows until populateItems lays them out, and
        // performItemClick then clicks a row by position.
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(position);
    }

    /** Picks a disease and species by their positions and waits for the farms of those species. */
    private static void filter(MainActivity main, int disease, int... species) {
        FilterDialog dialog = openFilter(main);
        // The list first shows diseases and, after a tap, that disease's species, so filter(main,
        // 0, 0, 1) picks disease 0 and then species rows 0 and 1.
        tap(dialog, disease);
        for (int s : species) {
            tap(dialog, s);
        }
        dialog.findViewById(R.id.okButton).performClick();
        awaitProgress(main);
    }

    private static List<String> codes(ListView list) {
        List<String> codes = new ArrayList<>();
        // Each adapter item is cast to Allevamento, so this works only on lists of farms; an empty
        // adapter gives an empty list.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            codes.add(((Allevamento) list.getAdapter().getItem(i)).getCodice317());
        }
        return codes;
    }

    private static <T> List<T> children(ViewGroup parent, Class<T> type) {
        List<T> found = new ArrayList<>();
        // Only direct children are scanned, which is where the stub map adds its markers, circles
        // and info window.
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (type.isInstance(parent.getChildAt(i))) {
                found.add(type.cast(parent.getChildAt(i)));
            }
        }
        return found;
    }

    private static Marker markerAt(MapView mapView, Allevamento a) {
        for (Marker m : children(mapView, Marker.class)) {
            // Positions compare with ==, so a marker matches only if it holds the farm's
            // coordinates exactly; null means the farm has no marker in view.
            if (m.getPosition().latitude == a.getGeometry().getLatitude() && m.getPosition().longitude == a.getGeometry().getLongitude()) {
                return m;
            }
        }
        return null;
    }

    /** Moves the camera as a user's pan or zoom would, and waits for the markers to be redrawn. */
    private static void moveCamera(MainActivity main, GoogleMap map, double lat, double lng, float zoom) {
        // Tilt and bearing are 0; the stub map calls the app's camera listener inside moveCamera,
        // before the idle and the wait below.
        map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(lat, lng), zoom, 0, 0)));
        idleFor(500);
        awaitProgress(main);
    }

    /** Confirms the species dialog of a mixed farm with no species chosen: nothing opens. */
    private static void confirmWithoutChoice() {
        // The cast assumes that the species question is the latest dialog shown.
        MaterialDialog choice = (MaterialDialog) ShadowDialog.getLatestDialog();
        choice.getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(choice.isShowing());
        assertNothingStarted();
    }

    /** Picks the species at position which in a mixed farm's dialog and waits for the farm. */
    private static void chooseSpecies(int which) {
        MaterialDialog choice = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The index picks a species row of the dialog; the positive button then opens the farm
        // with that species' exams.
        choice.setSelectedIndex(which);
        choice.getActionButton(DialogAction.POSITIVE).performClick();
        awaitNext(AllevamentoActivity.class);
    }

    private static Object content(MainActivity main) {
        // This is the fragment that the drawer swaps.
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void drawerSwapsMapListAndSearch() {
        MainActivity main = login();
        assertTrue(content(main) instanceof MapFragment);
        RoboMenu menu = new RoboMenu(main);
        // onCreateOptionsMenu is called by hand on a fresh RoboMenu, so the menu can be read
        // before and after the drawer opens.
        main.onCreateOptionsMenu(menu);
        assertNotNull(menu.findItem(R.id.logout));

        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        // Opening without animation makes the drawer count as open at once, and the rebuilt menu
        // then lacks the logout item.
        drawer.openDrawer(GravityCompat.START, false);
        menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        assertNull(menu.findItem(R.id.logout));

        // Drawer positions: 0 is the map, 1 the list and 2 the search.
        openDrawerItem(main, 1);
        assertTrue(content(main) instanceof ListFragment);
        openDrawerItem(main, 2);
        assertTrue(content(main) instanceof FilteringFragment);
        openDrawerItem(main, 0);
        assertTrue(content(main) instanceof MapFragment);
    }

    @Test
    public void filterTakesADiseaseThenItsSpecies() {
        MainActivity main = login();
        DataManager dm = DataManager.getInstance();
        FilterDialog dialog = openFilter(main);
        ListView list = (ListView) dialog.findViewById(R.id.listView);
        // The dialog opens on the disease list, which has two rows.
        assertEquals(2, list.getAdapter().getCount());

        tap(dialog, 0);
        // After disease 0, the same ListView shows two species rows; the icon of row 1 carries
        // species 2's colour.
        assertEquals(2, list.getAdapter().getCount());
        shadowOf(list).populateItems();
        ImageView icon = (ImageView) list.getChildAt(1).findViewById(R.id.icon);
        assertEquals(dm.getSpecies().get(2L).getColore(), ((ColorDrawable) icon.getBackground()).getColor());

        dialog.findViewById(R.id.okButton).performClick();
        // Confirming with no species picked only shows a toast and keeps the dialog open.
        assertEquals(main.getString(R.string.chooseSpeciesToast), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.backButton).performClick();
        // Back puts the disease adapter back into the same ListView.
        assertTrue(list.getAdapter() instanceof MalattiaAdapter);
        tap(dialog, 1);
        // Disease 1 has a single species, which is then picked at row 0.
        assertEquals(1, list.getAdapter().getCount());
        tap(dialog, 0);
        dialog.findViewById(R.id.okButton).performClick();
        assertFalse(dialog.isShowing());
        awaitProgress(main);

        // The keys are compared as a list, so the order of the filtered map counts as well as its
        // content.
        assertEquals(Arrays.asList(101L, 103L, 104L, 105L), new ArrayList<>(dm.getAllevamentiFiltered().keySet()));
        TextView stripe = (TextView) main.findViewById(R.id.malattiaStripe);
        assertEquals(View.VISIBLE, stripe.getVisibility());
        assertEquals("Malattia vescicolare suina", stripe.getText().toString());
    }

    @Test
    public void mapShowsTheUserWithCirclesAndMovesBackToTheUser() {
        MainActivity main = login();
        MapView mapView = (MapView) main.findViewById(R.id.mapView);
        GoogleMap map = mapView.getMap();
        // After login, the camera sits on the user's position at zoom 16.
        assertEquals(LAT, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(16, map.getCameraPosition().zoom, 0);

        List<Marker> markers = children(mapView, Marker.class);
        // No filter has been applied yet, so the only marker is the user's.
        assertEquals(1, markers.size());
        assertEquals(LNG, markers.get(0).getPosition().longitude, 1e-9);
        List<Circle> circles = children(mapView, Circle.class);
        assertEquals(2, circles.size());
        assertEquals(View.VISIBLE, circles.get(0).getVisibility());
        // The circles menu item toggles both circles between GONE and VISIBLE.
        shadowOf(main).clickMenuItem(R.id.circles);
        assertEquals(View.GONE, circles.get(0).getVisibility());
        assertEquals(View.GONE, circles.get(1).getVisibility());
        shadowOf(main).clickMenuItem(R.id.circles);
        assertEquals(View.VISIBLE, circles.get(1).getVisibility());

        // Moving away first shows that the userlocation item brings the camera back.
        moveCamera(main, map, 44.0, 11.0, 16);
        shadowOf(main).clickMenuItem(R.id.userlocation);
        assertEquals(LAT, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(LNG, map.getCameraPosition().target.longitude, 1e-9);
    }

    @Test
    public void mapShowsTheFilteredFarmsInViewFromZoom12() {
        MainActivity main = login();
        filter(main, 0, 0, 1);
        MapView mapView = (MapView) main.findViewById(R.id.mapView);
        GoogleMap map = mapView.getMap();
        View hint = main.findViewById(R.id.zoomHint);
        DataManager dm = DataManager.getInstance();

        moveCamera(main, map, LAT, LNG, 11);
        // At zoom 11 the hint shows and no farm markers are drawn, only the user's.
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals(1, children(mapView, Marker.class).size());

        moveCamera(main, map, LAT, LNG, 12);
        assertEquals(View.GONE, hint.getVisibility());
        // farms 1 to 4 are in view, 5 (north) and 6 (east) are not; one more marker is the user's
        assertEquals(5, children(mapView, Marker.class).size());
        for (long gid = 101; gid <= 104; gid++) {
            assertNotNull(markerAt(mapView, dm.getAllevamenti().get(gid)));
        }
        assertNull(markerAt(mapView, dm.getAllevamenti().get(105L)));
        assertNull(markerAt(mapView, dm.getAllevamenti().get(106L)));

        // a boar farm's marker takes the hue of the boar's colour; 001PI002's record has no pig count
        ShapeDrawable pin = (ShapeDrawable) markerAt(mapView, dm.getAllevamenti().get(102L)).getDrawable();
        // colorToHSV puts the hue, in degrees, into hsv[0], which must lie within 1 degree of the
        // hue DataManager derives from species 2's colour.
        float[] hsv = new float[3];
        Color.colorToHSV(pin.getPaint().getColor(), hsv);
        assertEquals(DataManager.colorToHue(dm.getSpecies().get(2L).getColore()), hsv[0], 1);

        ScaleBar scaleBar = children((ViewGroup) main.findViewById(R.id.mapContainer), ScaleBar.class).get(0);
        Bitmap bitmap = Bitmap.createBitmap(scaleBar.getWidth(), scaleBar.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Drawing into the shadowed canvas records each drawText call, so the first text event is
        // the bar's label.
        scaleBar.draw(canvas);
        // 27.6 m a pixel at zoom 12 here: 2 km is the longest round length within half the bar
        ShadowLegacyCanvas drawn = Shadow.extract(canvas);
        // At 27.6 m a pixel, 2 km spans about 72 pixels.
        assertEquals("2 km", drawn.getDrawnTextEvent(0).text);
    }

    @Test
    public void aMixedFarmsInfoWindowAsksTheSpeciesThenOpensTheFarm() {
        MainActivity main = login();
        filter(main, 0, 0, 1);
        MapView mapView = (MapView) main.findViewById(R.id.mapView);
        moveCamera(main, mapView.getMap(), LAT, LNG, 12);
        DataManager dm = DataManager.getInstance();

        // Farm 103 is 001PI003, which asks for a species; the stub adds its info window to the
        // MapView, so findViewById on the MapView reaches the code field.
        markerAt(mapView, dm.getAllevamenti().get(103L)).performClick();
        TextView codice = (TextView) mapView.findViewById(R.id.codice);
        assertEquals("001PI003", codice.getText().toString());

        // The stub sets the info window's click listener on the adapter's root view, which the
        // test reaches as the parent of the code field.
        View window = (View) codice.getParent();
        window.performClick();
        confirmWithoutChoice();
        window.performClick();
        // Species index 1 leaves only exam 5; in the list test, index 0 gives exam 4, and in the
        // search test, with no choice, both exams stay.
        chooseSpecies(1);
        assertEquals(Arrays.asList(5L), new ArrayList<>(dm.getCurrentAllevamento().getEsami().keySet()));

        markerAt(mapView, dm.getAllevamenti().get(101L)).performClick();
        rotateWhileLoading(main, window::performClick);
    }

    @Test
    public void aNewFixMovesTheUserMarkerAndCircles() {
        MainActivity main = login();
        MapView mapView = (MapView) main.findViewById(R.id.mapView);
        // simulateLocation delivers the fix through the shadow LocationManager, and idling the
        // main looper lets the app move its marker and circles.
        shadowOf(locationManager()).simulateLocation(fix(43.721, 10.402));
        shadowOf(Looper.getMainLooper()).idle();

        // The user's marker is the first child because no filter has added farm markers.
        Marker user = children(mapView, Marker.class).get(0);
        assertEquals(43.721, user.getPosition().latitude, 1e-9);
        Point p = mapView.getMap().getProjection().toScreenLocation(user.getPosition());
        for (Circle c : children(mapView, Circle.class)) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) c.getLayoutParams();
            // Each circle is centred on the user's screen point: the left margin plus half the
            // width, in integer pixels, gives the marker's x, and the same holds for y.
            assertEquals(p.x, params.leftMargin + params.width / 2);
            assertEquals(p.y, params.topMargin + params.height / 2);
        }
    }

    @Test
    public void listShowsTheFilteredFarmsWithin5kmNearestFirst() {
        MainActivity main = login();
        openDrawerItem(main, 1);
        filter(main, 0, 0, 1);
        ListView list = (ListView) main.findViewById(R.id.listView);
        // 003PI005 and 003PI006 lie 9 km away
        assertEquals(Arrays.asList("001PI001", "001PI002", "001PI003", "002PI004"), codes(list));

        // the mixed farm asks which species' exams to show
        shadowOf(list).populateItems();
        // Row 2 is 001PI003, the farm that asks for a species.
        shadowOf(list).performItemClick(2);
        confirmWithoutChoice();
        shadowOf(list).performItemClick(2);
        chooseSpecies(0);
        assertEquals(Arrays.asList(4L), new ArrayList<>(DataManager.getInstance().getCurrentAllevamento().getEsami().keySet()));

        rotateWhileLoading(main, () -> shadowOf(list).performItemClick(0));
    }

    @Test
    public void searchListsMatchingCodesNearestFirst() {
        MainActivity main = login();
        openDrawerItem(main, 2);
        // The lower-case query matches the upper-case codes, so matching ignores case; all six
        // farms come back, nearest first.
        ListView list = search(main, "pi00");
        assertEquals(Arrays.asList("001PI001", "001PI002", "001PI003", "002PI004", "003PI005", "003PI006"), codes(list));

        ((SearchView) main.findViewById(R.id.searchView)).setQuery("", false);
        assertEquals(0, list.getAdapter().getCount());

        search(main, "ZZZ");
        assertEquals(0, list.getAdapter().getCount());
        // With no match, the empty-list view shows.
        assertEquals(View.VISIBLE, main.findViewById(R.id.emptyList).getVisibility());

        search(main, "001PI003");
        shadowOf(list).populateItems();
        // Opened from the search, 001PI003 goes straight to the farm and keeps both exams 4 and 5,
        // with no species dialog.
        shadowOf(list).performItemClick(0);
        awaitNext(AllevamentoActivity.class);
        assertEquals(Arrays.asList(4L, 5L), new ArrayList<>(DataManager.getInstance().getCurrentAllevamento().getEsami().keySet()));

        rotateWhileLoading(main, () -> shadowOf(list).performItemClick(0));
    }
}
