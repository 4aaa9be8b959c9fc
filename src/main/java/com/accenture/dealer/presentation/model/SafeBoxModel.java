/*
 * Safe-box title and location, each "---" until set.
 */
package com.accenture.dealer.presentation.model;

public class SafeBoxModel {
    //默认信息
    public String title = "---";
    public String loc = "---";
}
