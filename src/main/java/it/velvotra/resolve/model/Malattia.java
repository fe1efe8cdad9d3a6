/*
 * Plain data for a disease: its id, its name and the list of species it applies to. That list
 * starts empty rather than null, so it can be iterated even when the JSON has no specie field.
 */
package it.velvotra.resolve.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Disease, with the species it can be examined on.
 */
public class Malattia {

	private Long id;
	private String nome;
	private List<Specie> specie = new ArrayList<Specie>();

	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getNome() {
		return nome;
	}
	public void setNome(String nome) {
		this.nome = nome;
	}
	public List<Specie> getSpecie() {
		return specie;
	}
	public void setSpecie(List<Specie> specie) {
		this.specie = specie;
	}
}
