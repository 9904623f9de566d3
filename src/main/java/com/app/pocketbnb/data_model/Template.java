package com.app.pocketbnb.data_model;

/**
 * A message template: its name, and the header and footer put around a message's body.
 */
public class Template {

    /**
     * header and footer are plain strings; the body itself is not stored in a template.
     */
    private String id;
    private String name;
    private String header;
    private String footer;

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

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getFooter() {
        return footer;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }
}
