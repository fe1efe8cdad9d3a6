/*
 * Plain data bean with a getter and setter per field and no logic; Allevamento holds these in a
 * map keyed by Long. malattia, allevamento and specie are bare Long ids, not object references, so
 * resolving them is left to callers.
 */
package it.velvotra.resolve.model;

public class Esame {
	
	private Long id;
	private String rdp;
	private String richiedente;
	/**
	 * Boxed Long, so equality tests against another id need equals rather than ==.
	 */
	private Long malattia;
	private String cod317;
	private Long allevamento;
	private String denominazioneCod317;
	private String dataVerbale;
	private Long specie;
	private String tipologiaStruttura;
	/**
	 * positivo is a String, not a boolean, so its accepted values are not fixed by this class.
	 */
	private String positivo;
	/**
	 * Boxed Integer that may be null; its accessors keep a lower-case n right after get and set.
	 */
	private Integer nCampioni;


	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getRdp() {
		return rdp;
	}
	public void setRdp(String rdp) {
		this.rdp = rdp;
	}
	public String getRichiedente() {
		return richiedente;
	}
	public void setRichiedente(String richiedente) {
		this.richiedente = richiedente;
	}
	public Long getMalattia() {
		return malattia;
	}
	public void setMalattia(Long malattia) {
		this.malattia = malattia;
	}
	public String getCod317() {
		return cod317;
	}
	public void setCod317(String cod317) {
		this.cod317 = cod317;
	}
	public Long getAllevamento() {
		return allevamento;
	}
	public void setAllevamento(Long allevamento) {
		this.allevamento = allevamento;
	}
	public String getDenominazioneCod317() {
		return denominazioneCod317;
	}
	public void setDenominazioneCod317(String denominazioneCod317) {
		this.denominazioneCod317 = denominazioneCod317;
	}
	public String getDataVerbale() {
		return dataVerbale;
	}
	public void setDataVerbale(String dataVerbale) {
		this.dataVerbale = dataVerbale;
	}
	public Long getSpecie() {
		return specie;
	}
	public void setSpecie(Long specie) {
		this.specie = specie;
	}
	public String getTipologiaStruttura() {
		return tipologiaStruttura;
	}
	public void setTipologiaStruttura(String tipologiaStruttura) {
		this.tipologiaStruttura = tipologiaStruttura;
	}
	public String getPositivo() {
		return positivo;
	}
	public void setPositivo(String positivo) {
		this.positivo = positivo;
	}
	public Integer getnCampioni() {
		return nCampioni;
	}
	public void setnCampioni(Integer nCampioni) {
		this.nCampioni = nCampioni;
	}

	
	
}
