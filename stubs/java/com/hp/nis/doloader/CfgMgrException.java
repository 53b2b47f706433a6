package com.hp.nis.doloader;

/**
 * Stand-in for the host program's CfgMgrException: a failed configuration step. The drivers
 * pass a code that nothing reads.
 */
public class CfgMgrException extends Exception {

    public CfgMgrException(String message, int code) {
        super(message);
    }
}
