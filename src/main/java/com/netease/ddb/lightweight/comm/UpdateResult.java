/*
 * Holds the outcome of an update: the row count and the generated-keys result set given at
 * construction, with the warning kept by the Result superclass, which getWarning returns as
 * stored.
 */
package com.netease.ddb.lightweight.comm;

import java.sql.ResultSet;
import java.sql.SQLWarning;

public class UpdateResult extends Result {
    private static final long serialVersionUID = 4202562209192380427L;
    private int updateCount;
    private ResultSet generatedKeys;
    
    public UpdateResult(SQLWarning warning, int updateCount, ResultSet generatedKeys) {
        super(warning);
        this.updateCount = updateCount;
        this.generatedKeys = generatedKeys;
    }

    public ResultSet getGeneratedKeys() {
        return generatedKeys;
    }

    public int getUpdateCount() {
        return updateCount;
    }

    @Override
    public SQLWarning getWarning() {
        return warning;
    }
}
