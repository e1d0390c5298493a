/*
 * Describes result columns from an array of Field objects, each array position being one column in
 * order. Lookup by name and by index both translate JDBC's 1-based numbering to array positions
 * and throw SQLException when nothing matches. Name, table, type and type name come from the
 * Field; the other properties throw UnsupportedException.
 */
package com.netease.ddb.lightweight;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class LWResultSetMetaData implements ResultSetMetaData {
    /**
     * Column n is fields[n - 1]; the array is kept as passed.
     */
    private Field[] fields;

    public LWResultSetMetaData(Field[] fields) {
        this.fields = fields;
    }

    /**
     * Compares names ignoring case and returns the first match, so with columns id, Name, name a
     * lookup of "NAME" gives 2. A missing name throws instead of returning a sentinel such as -1
     * or 0.
     */
    public int getColumnIndex(String columnName) throws SQLException {
        for (int i = 0; i < fields.length; i++) {
            if (fields[i].getColumnName().equalsIgnoreCase(columnName)) {
                // Converts the 0-based position back to a 1-based column number.
                return i + 1;
            }
        }
        throw new SQLException("Column not found: " + columnName);
    }

    private Field field(int column) throws SQLException {
        // Valid columns are 1 through fields.length, so 0 or fields.length + 1 throws. With no
        // fields, every index throws.
        if (column < 1 || column > fields.length) {
            throw new SQLException("Invalid column index: " + column);
        }
        return fields[column - 1];
    }

    @Override
    public int getColumnCount() throws SQLException {
        return fields.length;
    }

    @Override
    public boolean isAutoIncrement(int column) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public boolean isCaseSensitive(int column) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public boolean isSearchable(int column) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public boolean isCurrency(int column) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public int isNullable(int column) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public boolean isSigned(int column) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public int getColumnDisplaySize(int column) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public String getColumnLabel(int column) throws SQLException {
        // No separate label is kept; the label is always the column name from the Field.
        return getColumnName(column);
    }

    @Override
    public String getColumnName(int column) throws SQLException {
        return field(column).getColumnName();
    }

    @Override
    public String getSchemaName(int column) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public int getPrecision(int column) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public int getScale(int column) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public String getTableName(int column) throws SQLException {
        return field(column).getTableName();
    }

    @Override
    public String getCatalogName(int column) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public int getColumnType(int column) throws SQLException {
        return field(column).getColumnType();
    }

    @Override
    public String getColumnTypeName(int column) throws SQLException {
        return field(column).getColumnTypeName();
    }

    @Override
    public boolean isReadOnly(int column) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public boolean isWritable(int column) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public boolean isDefinitelyWritable(int column) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public String getColumnClassName(int column) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        throw new UnsupportedException();
    }
}
