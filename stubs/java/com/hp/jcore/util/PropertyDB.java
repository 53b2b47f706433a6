package com.hp.jcore.util;

/**
 * Stand-in for the host program's PropertyDB: the drivers only pass it along.
 */
public class PropertyDB {
}
