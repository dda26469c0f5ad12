/*
 * Adds no members, so a City holds only what SpinnerPreset defines while remaining its own type.
 */
package com.melvarel.talktostar.models;

public class City extends SpinnerPreset {
}
