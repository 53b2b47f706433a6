package com.hp.nis.doloader;

import com.hp.jcore.util.PropertyDB;

/**
 * Stand-in for the host program's DevObjIF: the life cycle of a driver that the host loads.
 */
public interface DevObjIF {

    void initialize(PropertyDB privData);

    boolean myDevice(DeviceDataIF dev);

    int getVersion();

    void destroy();

    void setTracer(TracerIF tracer);
}
