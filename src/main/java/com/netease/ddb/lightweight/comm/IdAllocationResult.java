/*
 * Reply to ALLOCATE RECORD ID: an optional warning and the id that readIdAllocationResult read.
 */
package com.netease.ddb.lightweight.comm;

import java.sql.SQLWarning;

public class IdAllocationResult extends Result {
  private static final long serialVersionUID = 3006279345967329583L;
  private long id;
  
  public IdAllocationResult(SQLWarning warning, long id) {
    super(warning);
    this.id = id;
  }

  public long getId() {
    return id;
  }
  
}
