package com.procurve.netmgmt.core.fsnmp;

import java.util.List;

/**
 * Replacement of the SNMP library's WalkTable: the rows of the walked columns, and how the walk
 * ended.
 */
public class WalkTable {

    private final List<Val[]> rows;
    private final Msg endMsg;

    WalkTable(List<Val[]> rows, Msg endMsg) {
        this.rows = rows;
        this.endMsg = endMsg;
    }

    public int getNumRows() {
        return rows.size();
    }

    public Val getVal(int row, int col) {
        return rows.get(row)[col];
    }

    /**
     * @return ok when the walk left its columns or reached the end of the MIB, the failed
     *         message otherwise
     */
    public Msg getEndMsg() {
        return endMsg;
    }
}
