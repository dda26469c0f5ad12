package com.melvarel.talktostar.models;

/**
 * A favourited clinical form (ClinicalFormResponse's favorite_data). No field of it is read yet.
 */
public class FavouriteForm {
}
