package com.beldara.sdk.api.models.org;

import com.beldara.sdk.api.models.BaseUser;

/**
 * A person as an org chart node carries it. Equal when the ids are.
 */
public class GraphUser extends BaseUser {
  private long id;
  private String first_name;
  private String last_name;

  public long getId() {
    return id;
  }

  public void setId(long id) {
    this.id = id;
  }

  /**
   * Never null, so names can be joined and compared.
   */
  public String getFirst_name() {
    return first_name != null ? first_name : "";
  }

  public String getLast_name() {
    return last_name != null ? last_name : "";
  }

  @Override
  public String getName() {
    return getFirst_name() + " " + getLast_name();
  }

  @Override
  public String getStringID() {
    return "" + id;
  }

  @Override
  public boolean equals(Object obj) {
    return obj != null && obj.getClass().equals(getClass()) && ((GraphUser) obj).id == id;
  }

  @Override
  public int hashCode() {
    return Long.valueOf(id).hashCode();
  }
}
