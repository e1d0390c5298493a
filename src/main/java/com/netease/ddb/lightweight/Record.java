package com.netease.ddb.lightweight;

import java.sql.SQLException;

/**
 * One row of a {@link LWResultSet}.
 */
public class Record {
    private Object[] columns;

    public Record(Object[] columns) {
        this.columns = columns;
    }

    /**
     * @param columnIndex 1-based, as JDBC counts
     */
    public Object getObject(int columnIndex) throws SQLException {
        if (columnIndex < 1 || columnIndex > columns.length) {
            throw new SQLException("Invalid column index: " + columnIndex);
        }
        return columns[columnIndex - 1];
    }
}
