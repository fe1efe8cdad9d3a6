/*
 * Holds a GeoJSON point as read by Jackson. getLatitude and getLongitude read indexes 1 and 0 of
 * coordinates, in the GeoJSON longitude-first order. They throw if coordinates is null or has
 * fewer than two entries.
 */
package it.velvotra.resolve.model.geojson;

/**
 * GeoJSON point: type "Point" and coordinates [longitude, latitude].
 */
public class Point {

	private String type;
	private double[] coordinates;

	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public double[] getCoordinates() {
		return coordinates;
	}
	public void setCoordinates(double[] coordinates) {
		this.coordinates = coordinates;
	}
	public double getLatitude() {
		return coordinates[1];
	}
	public double getLongitude() {
		return coordinates[0];
	}
}
