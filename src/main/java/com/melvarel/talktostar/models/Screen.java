package com.melvarel.talktostar.models;

/**
 * One choice of kiosk home screen; the id is the value Session stores.
 */
public class Screen {

    private String id;

    private String name;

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
}
