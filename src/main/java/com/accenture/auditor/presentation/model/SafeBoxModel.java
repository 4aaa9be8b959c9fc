/*
 * Holds a title and location, both defaulting to "---".
 */
package com.accenture.auditor.presentation.model;

public class SafeBoxModel {

    public String title = "---";
    public String loc = "---";

}
