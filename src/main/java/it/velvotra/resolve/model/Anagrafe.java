/*
 * Plain data bean with one getter and setter pair per field and no logic; Allevamento holds a list
 * of these. The tie to a parent record is a bare Long in allevamento rather than an object
 * reference, and nothing here checks that it matches any record.
 */
package it.velvotra.resolve.model;

public class Anagrafe {

	/**
	 * Numeric fields are boxed and may be null; every other field is an unvalidated string,
	 * including cap and inscod317.
	 */
	private Long id;
	private Long allevamento;
	private Integer objectid;
	private String inscod317;
	private String res;
	private String propcod;
	private String comune;
	private String via;
	private String cap;
	private String provincia;
	private String raNome;
	private String ralNome;
	private String reNome;
	private String pNome;

	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public Long getAllevamento() {
		return allevamento;
	}
	public void setAllevamento(Long allevamento) {
		this.allevamento = allevamento;
	}
	public Integer getObjectid() {
		return objectid;
	}
	public void setObjectid(Integer objectid) {
		this.objectid = objectid;
	}
	public String getInscod317() {
		return inscod317;
	}
	public void setInscod317(String inscod317) {
		this.inscod317 = inscod317;
	}
	public String getRes() {
		return res;
	}
	public void setRes(String res) {
		this.res = res;
	}
	public String getPropcod() {
		return propcod;
	}
	public void setPropcod(String propcod) {
		this.propcod = propcod;
	}
	public String getComune() {
		return comune;
	}
	public void setComune(String comune) {
		this.comune = comune;
	}
	public String getVia() {
		return via;
	}
	public void setVia(String via) {
		this.via = via;
	}
	public String getCap() {
		return cap;
	}
	public void setCap(String cap) {
		this.cap = cap;
	}
	public String getProvincia() {
		return provincia;
	}
	public void setProvincia(String provincia) {
		this.provincia = provincia;
	}
	public String getRaNome() {
		return raNome;
	}
	public void setRaNome(String raNome) {
		this.raNome = raNome;
	}
	public String getRalNome() {
		return ralNome;
	}
	public void setRalNome(String ralNome) {
		this.ralNome = ralNome;
	}
	public String getReNome() {
		return reNome;
	}
	public void setReNome(String reNome) {
		this.reNome = reNome;
	}
	/**
	 * Accessors for pNome keep the lower-case p right after get and set, matching the field name
	 * exactly.
	 */
	public String getpNome() {
		return pNome;
	}
	public void setpNome(String pNome) {
		this.pNome = pNome;
	}
	
	
}
