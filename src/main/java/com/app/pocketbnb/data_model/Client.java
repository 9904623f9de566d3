/*
 * Mutable holder for a client's record, filled field by field through setters. Every value is kept
 * as text except selected, a local flag that is false until setSelected changes it.
 */
package com.app.pocketbnb.data_model;

public class Client {

    private String id;
    private String name;
    private String surname;
    private String email;
    private String phone;
    /**
     * Kept as an unparsed string; formatting is left to the caller.
     */
    private String dob;
    private String messageSent;
    private boolean selected;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSurname() {
        return surname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    /**
     * The id of the greetings already sent to this client (id_auguri_inviati), as the server gives it.
     */
    public String getMessageSent() {
        return messageSent;
    }

    public void setMessageSent(String messageSent) {
        this.messageSent = messageSent;
    }

    /**
     * Follows the get prefix rather than is, so property-based tools may look for a different
     * accessor name.
     */
    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
