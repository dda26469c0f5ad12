package com.melvarel.talktostar.models;

/**
 * Only named as the element type of ReviewSystemFragment's list; no member is used.
 */
public class ReviewSystem {
}
