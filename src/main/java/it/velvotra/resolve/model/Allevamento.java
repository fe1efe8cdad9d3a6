/*
 * A Jackson-mapped data record with a GeoJSON-style point and two collections that Jackson skips
 * and that must be filled elsewhere: Esame records keyed by Long id and Anagrafe records.
 * hasValidCoordinates() gates both isInside() and getDistanceFromLocation(), so a record without a
 * usable point is never inside a box and has a null distance. getHue() picks a map colour from the
 * species of a Malattia and this record's suini and cinghiali counts.
 */
package it.velvotra.resolve.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.SphericalUtil;

import it.velvotra.resolve.manager.DataManager;
import it.velvotra.resolve.model.geojson.Point;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Allevamento {
	
	/**
	 * All numeric fields are boxed, so any may be null; getHue() checks suini and cinghiali for
	 * null before comparing them.
	 */
	private Long id;
	private Long gid;
	private String codice317;
	private Integer z;
	private String codComAb;
	private String codreg;
	private Integer asl;
	private String typeofcapture;
	private String typeofvalidation;
	private String datevalidation;
	private String uservalidation;
	private String datecreation;
	private String datelastmod;
	private String userlastmod;
	private String codistat;
	private Integer uestate;
	private Integer suini;
	private Integer cinghiali;
	private Point geometry;

    /**
     * LinkedHashMap keeps insertion order when iterated. The field starts empty, but setEsami()
     * can replace it with any map, including null.
     */
    @JsonIgnore
	private Map<Long, Esame> esami = new LinkedHashMap<Long, Esame>();

    @JsonIgnore
	private List<Anagrafe> anagrafiche = new ArrayList<Anagrafe>();

											
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getGid() {
		return gid;
	}

	public void setGid(Long gid) {
		this.gid = gid;
	}

	public String getCodice317() {
		return codice317;
	}
	
	public void setCodice317(String codice317) {
		this.codice317 = codice317;
	}
	public Integer getZ() {
		return z;
	}
	public void setZ(Integer z) {
		this.z = z;
	}
	public String getCodComAb() {
		return codComAb;
	}
	public void setCodComAb(String codComAb) {
		this.codComAb = codComAb;
	}
	public String getCodreg() {
		return codreg;
	}
	public void setCodreg(String codreg) {
		this.codreg = codreg;
	}
	public Integer getAsl() {
		return asl;
	}
	public void setAsl(Integer asl) {
		this.asl = asl;
	}
	public String getTypeofcapture() {
		return typeofcapture;
	}
	public void setTypeofcapture(String typeofcapture) {
		this.typeofcapture = typeofcapture;
	}
	public String getTypeofvalidation() {
		return typeofvalidation;
	}
	public void setTypeofvalidation(String typeofvalidation) {
		this.typeofvalidation = typeofvalidation;
	}
	public String getDatevalidation() {
		return datevalidation;
	}
	public void setDatevalidation(String datevalidation) {
		this.datevalidation = datevalidation;
	}
	public String getUservalidation() {
		return uservalidation;
	}
	public void setUservalidation(String uservalidation) {
		this.uservalidation = uservalidation;
	}
	public String getDatecreation() {
		return datecreation;
	}
	public void setDatecreation(String datecreation) {
		this.datecreation = datecreation;
	}
	public String getDatelastmod() {
		return datelastmod;
	}
	public void setDatelastmod(String datelastmod) {
		this.datelastmod = datelastmod;
	}
	public String getUserlastmod() {
		return userlastmod;
	}
	public void setUserlastmod(String userlastmod) {
		this.userlastmod = userlastmod;
	}
	public String getCodistat() {
		return codistat;
	}
	public void setCodistat(String codistat) {
		this.codistat = codistat;
	}
	public Integer getUestate() {
		return uestate;
	}
	public void setUestate(Integer uestate) {
		this.uestate = uestate;
	}
	public Integer getSuini() {
		return suini;
	}
	public void setSuini(Integer suini) {
		this.suini = suini;
	}
	public Integer getCinghiali() {
		return cinghiali;
	}
	public void setCinghiali(Integer cinghiali) {
		this.cinghiali = cinghiali;
	}
	public Point getGeometry() {
		return geometry;
	}
	public void setGeometry(Point geometry) {
		this.geometry = geometry;
	}
	public Map<Long, Esame> getEsami() {
		return esami;
	}
	public void setEsami(Map<Long, Esame> esami) {
		this.esami = esami;
	}
	public List<Anagrafe> getAnagrafiche() {
		return anagrafiche;
	}
	public void setAnagrafiche(List<Anagrafe> anagrafiche) {
		this.anagrafiche = anagrafiche;
	}
	
	/**
	 * Returns false, not null, when the point is unusable; otherwise the result of bbox.contains
	 * for the point taken as latitude then longitude.
	 */
	public Boolean isInside(LatLngBounds bbox) {
		Boolean inside = false;

		if (this.hasValidCoordinates()) {
			inside = bbox.contains(new LatLng(this.geometry.getLatitude(), this.geometry.getLongitude()));
		}
		
		return inside;
	}
	
	/**
	 * Valid means geometry and its coordinates are non-null and both latitude and longitude are
	 * strictly above 0. A point at latitude 45.2, longitude -0.5 is therefore invalid, as is any
	 * point exactly on the equator or the prime meridian.
	 */
	public Boolean hasValidCoordinates() {
		Boolean isValid = false;

		if (this.geometry != null) {
			if (this.geometry.getCoordinates() != null) {
				isValid = (this.geometry.getLatitude() > 0 && this.geometry.getLongitude() > 0);
			}
		}
		
		return isValid;
	}

	
	/**
	 * Returns null for an unusable point. fast must not be null, since it is unboxed in the test
	 * below.
	 */
	public Double getDistanceFromLocation(LatLng location, Boolean fast) {
		Double dist = null;

		if (this.hasValidCoordinates()) {
			// Worked example for the fast branch: a latitude difference of 0.3 and a longitude
			// difference of 0.4 give 0.09 + 0.16 = 0.25, in squared degrees with no correction for
			// latitude.
			if (fast) {
				// squared planar distance, only good for comparisons
				dist = (location.longitude - this.geometry.getLongitude()) * (location.longitude - this.geometry.getLongitude()) + (location.latitude  - this.geometry.getLatitude()) * (location.latitude  - this.geometry.getLatitude());
			}
			else {
				// Great-circle distance in metres from the maps utility library, with the record's
				// point as the first argument.
				dist = SphericalUtil.computeDistanceBetween(new LatLng(this.geometry.getLatitude(), this.geometry.getLongitude()), location);
			}
		}
		
		return dist;
	}
	
	
	/**
	 * Returns 0 when no species matches. Species id 1 applies only when suini is above 0. Species
	 * id 2 applies only when suini is below 1 and cinghiali is above 0; a missing count counts as
	 * none. A later match overwrites an earlier one. The colour is read from the DataManager
	 * species registry by id, not from the Specie objects held by m.
	 */
	public float getHue(Malattia m) {
		// Species ids are compared with equals on Long, so s.getId() must not be null.
		Long suino_id =  1L;
		Long suide_id =  2L;
		
		float hue = 0;
		
    	for(Specie s : m.getSpecie()) {
    		// When a branch below matches, this registry entry must exist, since its colour is
    		// read without a null check.
    		Specie specie = DataManager.getInstance().getSpecies().get(s.getId());
    		// Example: suini 5 with species 1 and 2 in m yields species 1's hue, because the
    		// species-2 test needs suini below 1; suini 0 with cinghiali 3 yields species 2's hue.
    		if (s.getId().equals(suino_id) && this.getSuini() != null && this.getSuini() > 0) {
    			hue = DataManager.colorToHue(specie.getColore());
    		}
    		else if (s.getId().equals(suide_id) && (this.getSuini() == null || this.getSuini() < 1) && this.getCinghiali() != null && this.getCinghiali() > 0) {
    			hue = DataManager.colorToHue(specie.getColore());
    		}    		
    	}
    	
		return hue;
	}
	
	
}
