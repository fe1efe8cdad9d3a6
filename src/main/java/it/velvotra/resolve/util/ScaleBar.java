package it.velvotra.resolve.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;

/**
 * Distance scale for the map's current zoom and latitude: a bar of a round length (1, 2 or 5 times
 * a power of ten metres) no longer than half the view, with its length in m or km.
 */
public class ScaleBar extends View {

    // metres per dp at zoom 0 on the equator (Web Mercator, 256 dp tiles)
    private static final double EQUATOR_METERS_PER_DP = 156543.03392;

    private GoogleMap map;
    private Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ScaleBar(Context context, GoogleMap map) {
        super(context);
        this.map = map;
        float density = getResources().getDisplayMetrics().density;
        barPaint.setColor(Color.BLACK);
        barPaint.setStrokeWidth(3 * density);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(14 * density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        CameraPosition camera = map.getCameraPosition();
        float density = getResources().getDisplayMetrics().density;
        double metersPerPixel = EQUATOR_METERS_PER_DP * Math.cos(Math.toRadians(camera.target.latitude))
                / Math.pow(2, camera.zoom) / density;
        double maxMeters = metersPerPixel * getWidth() / 2;
        if (maxMeters <= 0) {
            return;
        }
        double meters = Math.pow(10, Math.floor(Math.log10(maxMeters)));
        if (meters * 5 <= maxMeters) {
            meters *= 5;
        } else if (meters * 2 <= maxMeters) {
            meters *= 2;
        }
        float length = (float) (meters / metersPerPixel);
        float y = getHeight() - barPaint.getStrokeWidth();
        canvas.drawLine(0, y, length, y, barPaint);
        canvas.drawLine(0, y, 0, y - 8 * density, barPaint);
        canvas.drawLine(length, y, length, y - 8 * density, barPaint);
        canvas.drawText(getLabel(meters), 4 * density, y - 10 * density, textPaint);
    }

    private static String getLabel(double meters) {
        return meters >= 1000 ? Math.round(meters / 1000) + " km" : Math.round(meters) + " m";
    }
}
