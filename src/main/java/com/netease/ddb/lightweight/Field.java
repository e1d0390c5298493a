/*
 * Holds one result column's name, int type code, type name and owning table as values set once in
 * the constructor and read through getters.
 */
package com.netease.ddb.lightweight;

public class Field {
    private String columnName;
    private int columnType;
    private String columnTypeName;
    private String tableName;

    /**
     * Creates a column description.
     * 
     * @param tableName could be null.
     */
    public Field(String columnName, int columnType, String columnTypeName, String tableName) {
        this.columnName = columnName;
        this.columnType = columnType;
        this.columnTypeName = columnTypeName;
        // A null table name is stored as an empty string, so getTableName never returns null.
        if (tableName == null) {
            this.tableName = "";
        } else {
            this.tableName = tableName;
        }
    }

    public String getColumnName() {
        return columnName;
    }

    public int getColumnType() {
        return columnType;
    }

    public String getColumnTypeName() {
        return columnTypeName;
    }

    public String getTableName() {
        return tableName;
    }

}
