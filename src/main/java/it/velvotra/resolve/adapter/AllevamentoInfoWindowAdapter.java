/*
 * Supplies the Google Maps info window for farm markers. It looks up the marker in a
 * Marker-to-Allevamento map and fills one view that is inflated once and reused. getInfoWindow
 * builds the whole window, and getInfoContents defers to the default.
 */
package it.velvotra.resolve.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import it.velvotra.resolve.R;
import it.velvotra.resolve.model.Allevamento;

import java.util.Map;

public class AllevamentoInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    private TextView codice;

    private TextView proprietario;

    private TextView testo1;

    private TextView testo2;

    private TextView testo3;

    private Allevamento allevamento;

    private View infoView;

    private Activity activity;
    private Map<Marker, Allevamento> map;

    public AllevamentoInfoWindowAdapter(Activity activity, Map<Marker, Allevamento> map) {
        this.activity = activity;
        this.map = map;
        // The view is inflated once here and refilled for every marker, so each window is built
        // from the same instance.
        infoView = this.activity.getLayoutInflater().inflate(R.layout.view_allevamento_info, null);
    }

    public View getInfoContents(Marker marker) {
        // Maps calls getInfoWindow first and uses this method only when that returns null.
        // Returning null here too gives the default window.
        return null;
    }

    public View getInfoWindow(Marker marker) {
        return initView(marker);
    }

    private View initView(Marker marker) {

        allevamento = map.get(marker);

        // A marker that is not in the map returns null, so Maps falls back to its default window.
        if (allevamento != null) {

            codice = (TextView) infoView.findViewById(R.id.codice);
            codice.setText(allevamento.getCodice317());

            proprietario = (TextView) infoView.findViewById(R.id.proprietario);
            proprietario.setText(allevamento.getCodice317());

        } else {
            return null;
        }

        return infoView;
    }

    /**
     * Markers must be keys in the new map, or their windows fall back to the default.
     */
    public void setMap(Map<Marker, Allevamento> map) {
        this.map = map;
    }
}
