/*
 * A relationship choice typed as a SpinnerPreset; it adds no fields of its own.
 */
package com.melvarel.talktostar.models;

public class RelationShip extends SpinnerPreset {
}
