/*
 * Thrown by Protocol.readConnFullException when an error reply carries at least one URL. It keeps
 * that URL list, the two full URL strings and the xa flag exactly as read, so callers can read
 * them back from the exception.
 */
package com.netease.ddb.lightweight.comm;

import java.sql.SQLException;

public class ConnFullException extends SQLException {
  private static final long serialVersionUID = -4113223105167317271L;
  private String[] urls;
  private String ddbFullUrl;
  private String dbnFullUrl;
  private boolean xa;
  
  public ConnFullException(String reason, String SQLState, int vendorCode, String[] urls,
      String ddbFullUrl, String dbnFullUrl, boolean xa) {
    super(reason, SQLState, vendorCode);
    this.urls = urls;
    this.ddbFullUrl = ddbFullUrl;
    this.dbnFullUrl = dbnFullUrl;
    this.xa = xa;
  }

  public String[] getUrls() {
    return urls;
  }

  public String getDbnFullUrl() {
    return dbnFullUrl;
  }

  public String getDdbFullUrl() {
    return ddbFullUrl;
  }

  public boolean isXa() {
    return xa;
  }

}
