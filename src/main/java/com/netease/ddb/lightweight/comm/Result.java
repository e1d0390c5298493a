/*
 * Base reply that carries an optional SQLWarning; QueryResult, IdAllocationResult and Availability
 * extend it with their own payloads.
 */
package com.netease.ddb.lightweight.comm;

import java.io.Serializable;
import java.sql.SQLWarning;

public class Result implements Serializable {
  private static final long serialVersionUID = 4353292548394544248L;
  
  protected SQLWarning warning;

  public Result(SQLWarning warning) {
    this.warning = warning;
  }

  public SQLWarning getWarning() {
    return warning;
  }
}
