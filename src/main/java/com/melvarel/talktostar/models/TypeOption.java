package com.melvarel.talktostar.models;

/**
 * One option of a spinner or radio form field: the shown name and the value sent back.
 */
public class TypeOption {

    private String name;

    private String value;

    public TypeOption(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    /**
     * FormSpinner's ArrayAdapter shows each option's toString(), so it returns the name.
     */
    @Override
    public String toString() {
        return name;
    }
}
