/*
 * Mutable holder of a tutorial video's id, title and link, all strings set and read through
 * accessors, with no check on the link's form.
 */
package com.app.pocketbnb.data_model;

public class VideoTutorial {

    private String id;
    private String title;
    private String link;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
