package it.velvotra.resolve.model;

/**
 * Animal species. colore is not sent by the server: DataManager sets it on each refresh.
 */
public class Specie {

	private Long id;
	private String nome;
	private int colore;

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
	public int getColore() {
		return colore;
	}
	public void setColore(int colore) {
		this.colore = colore;
	}
}
