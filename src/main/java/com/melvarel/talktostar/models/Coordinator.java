/*
 * Gson model for a coordinator entry. Fields without annotations take their JSON keys from their
 * names as they stand, so renaming a field changes the key it reads. The coordinators list nests
 * the same type, which lets one object act as the response wrapper.
 */
package com.melvarel.talktostar.models;

import java.util.ArrayList;

/**
 * One coordinator; the coordinators key holds the list, each of this same type.
 */
public class Coordinator {

    private String coordinator_user_id;
    private String coordinator_name;
    private String email;
    private String org_name;
    private String attending_technician;
    private String busy;
    /**
     * Stays null when the JSON has no coordinators key.
     */
    private ArrayList<Coordinator> coordinators;

    public String getCoordinator_user_id() {
        return coordinator_user_id;
    }

    public String getCoordinator_name() {
        return coordinator_name;
    }

    public String getEmail() {
        return email;
    }

    public String getOrg_name() {
        return org_name;
    }

    public String getAttending_technician() {
        return attending_technician;
    }

    public String getBusy() {
        return busy;
    }

    public ArrayList<Coordinator> getCoordinators() {
        return coordinators;
    }
}
