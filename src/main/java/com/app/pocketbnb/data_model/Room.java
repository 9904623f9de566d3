/*
 * Holds one room's seven text fields, including an id and an id_bnb value, behind plain getters
 * and setters with no validation. The empty constructor leaves every field null, so each value
 * must be set before it is read.
 */
package com.app.pocketbnb.data_model;

public class Room {

    private String id;
    private String id_bnb;
    private String nome;
    private String singola;
    private String doppia;
    private String matrimoniale;
    private String multipla;

    public Room(){

    }

    /**
     * Stores the arguments unchanged, in parameter order. Because all seven are Strings, two
     * swapped arguments still compile and silently land in the wrong fields.
     */
    public Room(String id, String id_bnb,String nome,String singola, String doppia, String matrimoniale,String multipla){
        this.id = id;
        this.id_bnb = id_bnb;
        this.nome = nome;
        this.singola = singola;
        this.doppia = doppia;
        this.matrimoniale = matrimoniale;
        this.multipla = multipla;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId_bnb() {
        return id_bnb;
    }

    public void setId_bnb(String id_bnb) {
        this.id_bnb = id_bnb;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getSingola() {
        return singola;
    }

    public void setSingola(String singola) {
        this.singola = singola;
    }

    public String getDoppia() {
        return doppia;
    }

    public void setDoppia(String doppia) {
        this.doppia = doppia;
    }

    public String getMatrimoniale() {
        return matrimoniale;
    }

    public void setMatrimoniale(String matrimoniale) {
        this.matrimoniale = matrimoniale;
    }

    public String getMultipla() {
        return multipla;
    }

    public void setMultipla(String multipla) {
        this.multipla = multipla;
    }
}
