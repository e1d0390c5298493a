/*
 * Reply to a TEST AVAILABILITY command: an optional server warning plus whether the tested URL is
 * available.
 */
package com.netease.ddb.lightweight.comm;

import java.sql.SQLWarning;

public class Availability extends Result {
  private static final long serialVersionUID = -5477366435703920041L;
  
  private boolean available;

  public Availability(SQLWarning warning, boolean available) {
    super(warning);
    this.available = available;
  }

  public boolean isAvailable() {
    return available;
  }
}
