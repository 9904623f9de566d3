/*
 * Plain holder for a check-in's values, filled through setters and read back through getters;
 * nothing is parsed or checked here.
 */
package com.app.pocketbnb.data_model;

/**
 * One guest's check-in: the stay's dates (yyyy-MM-dd), the guest and the room.
 */
public class CheckIn {

    /**
     * The dates stay as text, so nothing here checks that fromDate comes before toDate.
     */
    private String fromDate;
    private String toDate;
    private String name;
    private String surname;
    private String roomName;

    public String getFromDate() {
        return fromDate;
    }

    public void setFromDate(String fromDate) {
        this.fromDate = fromDate;
    }

    public String getToDate() {
        return toDate;
    }

    public void setToDate(String toDate) {
        this.toDate = toDate;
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

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }
}
