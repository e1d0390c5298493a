/*
 * Holds a client's login for the CONNECT request: the plain user name, the encrypted user and
 * password bytes, the isql flag, and two optional settings. Protocol.writeAuth sends it and
 * Protocol.readAuth rebuilds it.
 */
package com.netease.ddb.lightweight.comm;

import java.io.Serializable;

public class Auth implements Serializable {
  private static final long serialVersionUID = 309552647978075445L;
  private String user;
  private byte[] encryptUser;
  private byte[] encryptPassword;
  private boolean isql;
  /**
   * Null means unset; on the wire it is -1, true is 1 and false is 0, and the same -1 marks a null
   * timeout.
   */
  private Boolean chkDupKey;
  private Integer timeout;

  public Auth(String user, byte[] encryptUser, byte[] encryptPassword, boolean isql) {
    this.user = user;
    this.encryptUser = encryptUser;
    this.encryptPassword = encryptPassword;
    this.isql = isql;
  }

  public byte[] getEncryptPassword() {
    return encryptPassword;
  }

  public byte[] getEncryptUser() {
    return encryptUser;
  }

  public boolean isIsql() {
    return isql;
  }

  public void setIsql(boolean isql) {
    this.isql = isql;
  }

  public Boolean getChkDupKey() {
    return chkDupKey;
  }

  public void setChkDupKey(Boolean chkDupKey) {
    this.chkDupKey = chkDupKey;
  }

  public Integer getTimeout() {
    return timeout;
  }

  public void setTimeout(Integer timeout) {
    this.timeout = timeout;
  }

  public String getUser() {
    return user;
  }

}
