/*
 * Serializable holder for five detection settings: mask, person, pet, vehicle and bike. Each is
 * kept as a String with a plain getter and setter. Every field is null until set, and no
 * validation is done, so any string passes through unchanged.
 */
package com.jalvadex.common.network.bean;

import java.io.Serializable;

public class DetectionBean implements Serializable {

    private String maskDetection;
    private String personDetection;
    private String petDetection;
    private String vehicleDetection;
    private String bikeDetection;

    public String getPetDetection() {
        return petDetection;
    }

    public void setPetDetection(String petDetection) {
        this.petDetection = petDetection;
    }

    public String getVehicleDetection() {
        return vehicleDetection;
    }

    public void setVehicleDetection(String vehicleDetection) {
        this.vehicleDetection = vehicleDetection;
    }

    public String getBikeDetection() {
        return bikeDetection;
    }

    public void setBikeDetection(String bikeDetection) {
        this.bikeDetection = bikeDetection;
    }

    public String getMaskDetection() {
        return maskDetection;
    }

    public void setMaskDetection(String maskDetection) {
        this.maskDetection = maskDetection;
    }

    public String getPersonDetection() {
        return personDetection;
    }

    public void setPersonDetection(String personDetection) {
        this.personDetection = personDetection;
    }
}
