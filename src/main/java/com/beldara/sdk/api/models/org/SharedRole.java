/*
 * Holds a role shared by several people, keyed by a string id and carrying a list of graph node
 * ids. Equality and hashing ignore the case of the id, as in Placeholder, and search text uses the
 * role's name when it has one.
 */
package com.beldara.sdk.api.models.org;

import com.beldara.sdk.api.models.BaseUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class SharedRole extends BaseUser {
  /**
   * The same type string that Graph.getJobTitle switches on to pick the shared-role lookup.
   */
  public static String GRAPH_TYPE ="Graph::SharedRole";
  private String id;
  private String name;
  private ArrayList<Long> graphables = new ArrayList<>();

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  @Override
  public String getStringID() {
    return getId();
  }

  @Override
  public String getSearchDescriptor() {
    // A null, empty or whitespace-only name falls back to the inherited descriptor.
    if(getName() != null && !getName().trim().isEmpty()) {
      return getName();
    } else {
      return super.getSearchDescriptor();
    }
  }

  public ArrayList<Long> getGraphables() {
    // Hands back the held list itself, so changes a caller makes to it change this role.
    return graphables == null ? new ArrayList<Long>() : graphables;
  }

  public void setGraphables(List<Long> graphables) {
    // Replaces the contents in place and keeps the existing list object, so lists obtained earlier
    // from getGraphables see the new ids.
    this.graphables.clear();
    this.graphables.addAll(graphables);
  }

  @Override
  public boolean equals(Object obj) {
    boolean isSame = false;
    if (obj != null && obj.getClass().equals(getClass())) {
      SharedRole other = (SharedRole) obj;
      isSame = getId().equalsIgnoreCase(other.getId());
    }
    return isSame;
  }

  @Override
  public int hashCode() {
    return Objects.hash(id == null ? null : id.toLowerCase(Locale.ROOT));
  }

  @Override
  public String toString() {
    return String
        .format(Locale.ENGLISH, "ID: %s Name: %s Type: %s", getId(), getJob_title(), getClass().getSimpleName());
  }

  public void setName(String name) {
    this.name = name;
  }

  @Override
  public String getName() {
    return name;
  }
}
