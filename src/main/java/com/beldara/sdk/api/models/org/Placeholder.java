/*
 * Holds an unfilled org-chart position, keyed by a string id, and Graph uses it for nodes of type
 * Graph::Placeholder. equals and hashCode both ignore the case of the id, so they agree with each
 * other. compareTo orders placeholders by when their hiring status last changed, then by job
 * title.
 */
package com.beldara.sdk.api.models.org;

import com.beldara.sdk.api.models.BaseUser;

import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class Placeholder extends BaseUser implements Comparable<Placeholder> {
  private String id;
  private String description;
  private boolean hiring;
  /**
   * Nullable, and compareTo puts placeholders without this date before those that have one.
   */
  private Date hiring_status_updated_at;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public boolean getHiring() {
    return hiring;
  }

  public void setHiring(boolean hiring) {
    this.hiring = hiring;
  }

  @Override
  public String getStringID() {
    return getId();
  }

  @Override
  public boolean equals(Object obj) {
    boolean isSame = false;
    if (obj != null && obj.getClass().equals(getClass())) {
      Placeholder other = (Placeholder) obj;
      // Ids are matched ignoring case, so "AB1" equals "ab1".
      isSame = getId().equalsIgnoreCase(other.getId());
    }
    return isSame;
  }

  public boolean isHiring() {
    return hiring;
  }

  public Date getHiring_status_updated_at() {
    return hiring_status_updated_at;
  }

  public void setHiring_status_updated_at(Date hiring_status_updated_at) {
    this.hiring_status_updated_at = hiring_status_updated_at;
  }

  @Override
  public String toString() {
    return String
        .format(Locale.ENGLISH, "ID: %s Name: %s Type: %s", getId(), getJob_title(), getClass().getSimpleName());
  }

  @Override
  public int hashCode() {
    // Lowercases with Locale.ROOT so that ids differing only in ASCII case produce the same hash,
    // in line with equals.
    return Objects.hash(id == null ? null : id.toLowerCase(Locale.ROOT));
  }

  @Override
  public int compareTo(Placeholder o) {
    if (this == o) return 0;

    if(hiring_status_updated_at != null && o.hiring_status_updated_at != null) {
      return hiring_status_updated_at.compareTo(o.hiring_status_updated_at);
    }

    // This node has a date and the other has none, so 1 is returned and the undated placeholder
    // sorts first.
    if(hiring_status_updated_at != null) {
      return 1;
    }

    if(o.hiring_status_updated_at != null) {
      return -1;
    }

    // Titles compare case-sensitively, and a placeholder with a title sorts before one without.
    if(getJob_title() != null && o.getJob_title() != null) {
      return getJob_title().compareTo(o.getJob_title());
    } else if(getJob_title() != null) {
      return -1;
    } else if(o.getJob_title() != null) {
      return 1;
    } else {
      return 0;
    }
  }
}
