package com.hp.nis.doloader;

/**
 * Stand-in for the host program's DeviceDataIF: the device a driver is asked about.
 */
public interface DeviceDataIF {
}
