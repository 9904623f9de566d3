package com.app.pocketbnb.data_model;

/**
 * One line of a booking's details offered for the message to the client; checked lines go in it.
 */
public class InfoBody {

    private String name;
    private boolean checked;

    /**
     * name has no setter; only checked can change after construction.
     */
    public InfoBody(String name, boolean checked) {
        this.name = name;
        this.checked = checked;
    }

    public String getName() {
        return name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
