/*
 * Event posted on RxBus; UploadGamingTime stops when data equals exit.
 */
package com.lanritro.libchannel.rxbus.event;

public class BusData {
    public final String data;

    public BusData(String data) {
        this.data = data;
    }
}
