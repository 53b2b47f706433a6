package com.hp.nis.doloader;

/**
 * Stand-in for the host program's TracerIF: where a driver's log lines go.
 */
public interface TracerIF {

    void trace(int severity, String content);

    void stackTrace(int severity, String msg, Throwable t);
}
