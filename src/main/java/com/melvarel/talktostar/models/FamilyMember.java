package com.melvarel.talktostar.models;

/**
 * One row of the intake family history: relationship, name and status.
 */
public class FamilyMember {

    private String relationship;
    private String name;
    private String status;

    public String getRelationship() {
        return relationship;
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }
}
