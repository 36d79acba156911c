package com.beldara.sdk.api.models.org;

import com.beldara.sdk.api.models.BaseUser;

import java.util.ArrayList;
import java.util.Objects;

/**
 * A department node of the org chart. Its id is the numeric id of the department's Group, as
 * text. Equal when the ids are.
 */
public class Department extends BaseUser {
  private String id;
  private String name;
  private String color;
  private String description;
  private String parent;
  private ArrayList<String> children;

  /**
   * A department known only by its id.
   */
  public static Department getInstance(String id) {
    Department department = new Department();
    department.id = id;
    return department;
  }

  public String getId() {
    return id;
  }

  @Override
  public String getName() {
    return name;
  }

  /**
   * "#RRGGBB"
   */
  public String getColor() {
    return color;
  }

  public String getDescription() {
    return description;
  }

  /**
   * The id of the department above this one, null at the top.
   */
  public String getParent() {
    return parent;
  }

  public void setParent(String parent) {
    this.parent = parent;
  }

  public ArrayList<String> getChildren() {
    return children;
  }

  @Override
  public String getStringID() {
    return id;
  }

  @Override
  public boolean equals(Object obj) {
    return obj != null && obj.getClass().equals(getClass()) && Objects.equals(((Department) obj).id, id);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(id);
  }
}
