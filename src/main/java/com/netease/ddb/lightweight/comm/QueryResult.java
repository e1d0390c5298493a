/*
 * Reply to a query: an optional warning plus the result set, which readQueryResult leaves null
 * when the server sent none.
 */
package com.netease.ddb.lightweight.comm;

import java.sql.ResultSet;
import java.sql.SQLWarning;

public class QueryResult extends Result {
  private static final long serialVersionUID = -4362749319994155734L;
  private ResultSet rs;

  public QueryResult(SQLWarning warning, ResultSet rs) {
    super(warning);
    this.rs = rs;
  }

  public ResultSet getRs() {
    return rs;
  }
}
