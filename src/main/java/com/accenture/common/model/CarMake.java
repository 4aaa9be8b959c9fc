/*
 * Lists vehicle makes, each with a display string that isMotorrad compares against.
 */
package com.accenture.common.model;

public enum CarMake {

    BMW("BMW"),
    MINI("MINI"),
    MOTORRAD("Motorrad"),
    RR("RR");

    private String make;

    CarMake(String make) {
        this.make = make;
    }

    public String getMake() {
        return make;
    }

    /**
     * Case-insensitive, so "motorrad" matches; null gives false.
     */
    public static boolean isMotorrad(String carMake) {
        return MOTORRAD.getMake().equalsIgnoreCase(carMake);
    }
}
