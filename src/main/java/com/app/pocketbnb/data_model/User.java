/*
 * Holds the logged owner's fields: all fourteen are strings, set once through the constructor and
 * only read back, since the class has no setters. toString prints a subset for logs and leaves out
 * the token, both addresses, cf and p_iva.
 */
package com.app.pocketbnb.data_model;

/**
 * The logged owner, as stored by MyPreferenceManager.
 */
public class User {

    private String id, idBnB, first_name, last_name, username, email, business_name, address,
            billing_address, cf, p_iva, token, administrator, enabled;

    /**
     * Every argument is a String and is passed by position, so swapping two arguments compiles but
     * stores each value in the wrong field.
     */
    public User(String id, String idBnB, String first_name, String last_name, String username,
                String email, String business_name, String address, String billing_address,
                String cf, String p_iva, String token, String administrator, String enabled) {
        this.id = id;
        this.idBnB = idBnB;
        this.first_name = first_name;
        this.last_name = last_name;
        this.username = username;
        this.email = email;
        this.business_name = business_name;
        this.address = address;
        this.billing_address = billing_address;
        this.cf = cf;
        this.p_iva = p_iva;
        // Read back through getToken and kept out of toString.
        this.token = token;
        this.administrator = administrator;
        this.enabled = enabled;
    }

    public String getId() {
        return id;
    }

    public String getIdBnB() {
        return idBnB;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getUsername() {
        return username;
    }

    public String getEmail() {
        return email;
    }

    public String getBusiness_name() {
        return business_name;
    }

    public String getAddress() {
        return address;
    }

    public String getBilling_address() {
        return billing_address;
    }

    public String getCf() {
        return cf;
    }

    public String getP_iva() {
        return p_iva;
    }

    public String getToken() {
        return token;
    }

    /**
     * Both administrator and enabled are strings, not booleans, so a caller must compare their
     * text to test them.
     */
    public String getAdministrator() {
        return administrator;
    }

    public String getEnabled() {
        return enabled;
    }

    /**
     * For the log: identifies the user without the token.
     */
    @Override
    public String toString() {
        return "User{id=" + id + ", id_bnb=" + idBnB + ", username=" + username + ", email=" + email
                + ", nome=" + first_name + ", cognome=" + last_name + ", ragione_sociale=" + business_name
                + ", amministratore=" + administrator + ", abilitato=" + enabled + "}";
    }
}
