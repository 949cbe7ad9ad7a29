/*
 * Carries one item's identifier, code, service flag and three rate values (aliquotaNacional,
 * aliquotaEstadual, aliquotaMunicipal) as a plain mutable bean with no logic of its own.
 */
package com.selnolia.nfce4.ordernfce;

public class NFCeIBPTItem {
	/**
	 * Fields keep Java defaults (0, null, false, 0.0) until set, and no setter checks or converts
	 * its argument, so a negative rate or a null codigo is stored exactly as given.
	 */
	private int idItem;
	private String codigo;
	private boolean servico;
	private double aliquotaNacional;
	private double aliquotaEstadual;
	private double aliquotaMunicipal;
	public boolean isServico() {
		return servico;
	}
	public void setServico(boolean servico) {
		this.servico = servico;
	}
	public int getIdItem() {
		return idItem;
	}
	public void setIdItem(int idItem) {
		this.idItem = idItem;
	}
	public String getCodigo() {
		return codigo;
	}
	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}
	public double getAliquotaNacional() {
		return aliquotaNacional;
	}
	public void setAliquotaNacional(double aliquotaNacional) {
		this.aliquotaNacional = aliquotaNacional;
	}
	public double getAliquotaEstadual() {
		return aliquotaEstadual;
	}
	public void setAliquotaEstadual(double aliquotaEstadual) {
		this.aliquotaEstadual = aliquotaEstadual;
	}
	public double getAliquotaMunicipal() {
		return aliquotaMunicipal;
	}
	public void setAliquotaMunicipal(double aliquotaMunicipal) {
		this.aliquotaMunicipal = aliquotaMunicipal;
	}
	
	
}
