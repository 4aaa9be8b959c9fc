/*
 * Holds a title and a location, both defaulting to the "---" placeholder.
 */
package com.accenture.osp.presentation.model;

public class SafeBoxModel {
    public String title = "---";
    public String loc = "---";
}
