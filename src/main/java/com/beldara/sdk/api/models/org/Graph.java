/*
 * Models one node of an org chart and decides how nodes sort for display. Each node points at its
 * parent through parent_id, and at a user, shared role or placeholder through type and data_id.
 * compareTo, getJobTitle and toString look that record up through helper classes on every call, so
 * sorting a list runs lookups for each comparison. The dotted-line methods ask GraphHelper for
 * nodes whose predicate is dotted_line_to. Sibling navigation needs setSiblings to supply a list
 * that holds this node, and it finds the node through equals, which compares ids alone.
 */
package com.beldara.sdk.api.models.org;

import com.beldara.sdk.api.helpers.ColumnIndexCache;
import com.beldara.sdk.api.helpers.GraphHelper;
import com.beldara.sdk.api.helpers.GraphUserHelper;
import com.beldara.sdk.api.helpers.PlaceholderHelper;
import com.beldara.sdk.api.helpers.SharedRoleHelper;
import com.beldara.sdk.api.models.BaseUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Org chart node. Natural order is sort_order when both sides have one, a node with a sort_order
 * before one without, otherwise type, then job title, then name, with titles and names read
 * through the helpers on every comparison.
 */
public class Graph implements Comparable<Graph> {
  /**
   * Sole identity of the node: equals and hashCode look only at this value.
   */
  private long id;
  private Long parent_id;
  /**
   * Boxed so it can be absent: isRoot reads null as false, while toString prints it as "null".
   */
  private Boolean root;
  private BaseUser data;
  private String type;
  private String data_id;
  private String predicate;
  private String created_at;
  private String deleted_at;
  private String updated_at;
  private long synced_at;
  /**
   * Nullable, and it decides order in compareTo before any lookup is done.
   */
  private Long sort_order;

  private Department leadsDepartment;

  private int directReportCount;
  private boolean isOrphaned;

  /**
   * Ordered list meant to include this node; getNextSibling and getPrevSibling step through it and
   * wrap at both ends.
   */
  private List<Graph> siblings;

  public long getId() {
    return id;
  }

  public void setId(long id) {
    this.id = id;
  }

  public Long getParent_id() {
    return parent_id;
  }

  public void setParent_id(Long parent_id) {
    this.parent_id = parent_id;
  }

  public boolean isRoot() {
    return root == null ? false : root;
  }

  public void setRoot(boolean root) {
    this.root = root;
  }

  public BaseUser getData() {
    return data;
  }

  public void setData(BaseUser data) {
    this.data = data;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public String getData_id() {
    return data_id;
  }

  public void setData_id(String data_id) {
    this.data_id = data_id;
  }

  public String getPredicate() {
    return predicate;
  }

  public void setPredicate(String predicate) {
    this.predicate = predicate;
  }

  public String getCreated_at() {
    return created_at;
  }

  public void setCreated_at(String created_at) {
    this.created_at = created_at;
  }

  public String getDeleted_at() {
    return deleted_at;
  }

  public void setDeleted_at(String deleted_at) {
    this.deleted_at = deleted_at;
  }

  public String getUpdated_at() {
    return updated_at;
  }

  /**
   * Writes the same updated_at field as setUpdated_at below.
   */
  public void setUpdate_at(String update_at) {
    this.updated_at = update_at;
  }

  public void setUpdated_at(String updated_at) {
    this.updated_at = updated_at;
  }

  public long getSynced_at() {
    return synced_at;
  }

  public void setSynced_at(long synced_at) {
    this.synced_at = synced_at;
  }

  public Long getSort_order() {
    return sort_order;
  }

  public void setSort_order(Long sort_order) {
    this.sort_order = sort_order;
  }

  @Override
  public boolean equals(Object obj) {
    boolean isSame = false;
    // The class must match exactly, so an instance of a subclass never equals a Graph with the
    // same id.
    if (obj != null && obj.getClass().equals(getClass())) {
      Graph other = (Graph) obj;

      if (getId() == other.getId()) {
        isSame = true;
      }
    }
    return isSame;
  }

  @Override
  public int hashCode() {
    // Folds the 64-bit id into an int the same way Long.hashCode does, so nodes that are equal
    // hash alike.
    return (int) (id ^ (id >>> 32));
  }

  @Override
  public int compareTo(Graph o) {
    // sort by sort_order first
    if (sort_order != null && o.sort_order != null) {
      // Only when both sides lack a sort_order does the comparison fall through to type and title
      // ordering.
      return sort_order.compareTo(o.sort_order);
    }
    if (sort_order != null || o.sort_order != null) {
      // A node with a sort_order comes before one without.
      return sort_order != null ? -1 : 1;
    }

    // Otherwise sort by type then job title then name
    Integer retval = null;
    // A new cache and helper are built for each comparison, so sorting n nodes creates them about
    // n log n times.
    ColumnIndexCache aliases = new ColumnIndexCache();
    GraphUserHelper userHelper = new GraphUserHelper();
    String[] fields = new String[]{"_id", "first_name", "last_name", "job_title"};

    // The arguments are swapped, so types sort in descending case-insensitive order: this "User"
    // against "Graph::SharedRole" gives a negative value, and the User node comes first.
    if (!getType().equals(o.getType())) {
      // sort by types first
      retval = o.getType().compareToIgnoreCase(getType());
    } else if (type.equals("User") && o.getType().equals("User")) {
      GraphUser myUser = userHelper.get(getData_id(), fields, aliases);
      GraphUser theirUser = userHelper.get(o.getData_id(), fields, aliases);

      if (myUser != null && theirUser != null) {
        // A missing title becomes a single space, and the swapped arguments make it sort after any
        // title starting with a letter: " " against "Manager" gives retval > 0. When both titles
        // are missing the result is 0, with no name tie-break.
        if (myUser.getJob_title() == null || theirUser.getJob_title() == null) {
          String myJob = (myUser.getJob_title() == null) ? " " : myUser.getJob_title();
          String theirJob = (theirUser.getJob_title() == null) ? " " : theirUser.getJob_title();

          retval = theirJob.compareToIgnoreCase(myJob);
        } else {
          if (myUser.getJob_title().equalsIgnoreCase(theirUser.getJob_title())) {
            // On equal titles, ignoring case, the last name followed by the first name with no
            // separator is compared, also ignoring case.
            retval = myUser.getLast_name().concat(myUser.getFirst_name())
                .compareToIgnoreCase(theirUser.getLast_name().concat(theirUser.getFirst_name()));
          } else {
            // Unlike the other branches, this comparison is case-sensitive and in ascending order.
            retval = myUser.getJob_title().compareTo(theirUser.getJob_title());
          }
        }

      }
    }

    // fall back to comparing job titles
    if (retval == null) {
      retval = getJobTitle(this).compareToIgnoreCase(getJobTitle(o));
    }

    return retval;
  }

  /**
   * Cases fall through on purpose: when a lookup finds nothing, the next table is tried with the
   * same data_id, and default finally returns "". A missing title comes back as " " for a user and
   * "" for a placeholder, and a shared role's title is returned unchanged, even null.
   */
  private static String getJobTitle(Graph g) {
    switch (g.getType()) {
      case "User":
        // User using graph.data_id to lookup user
        GraphUser user = new GraphUserHelper().get(g.data_id, new String[]{"job_title"}, new ColumnIndexCache());
        if (user != null) {
          return user.getJob_title() == null ? " " : user.getJob_title();
        }
        // no break here, because if the user is not found for any reason, we still want to try and find what it might be in another table
      case "Graph::SharedRole":
        SharedRole sharedRole = new SharedRoleHelper().get(g.data_id);
        if (sharedRole != null) {
          return sharedRole.getJob_title();
        }
      case "Graph::Placeholder":
        Placeholder placeholder = new PlaceholderHelper().get(g.data_id);
        if (placeholder != null) {
          return placeholder.getJob_title() == null ? "" : placeholder.getJob_title();
        }
      default:
        return "";
    }
  }

  @Override
  public String toString() {
    // Resolves the title through a lookup, so printing a node queries the helpers.
    return String.format("Type: %s GraphID: %s Title:%s (root=%s)", type, id, getJobTitle(this), String.valueOf(root));
  }

  public int getDirectReportCount() {
    return directReportCount;
  }

  public void setDirectReportCount(int directReportCount) {
    this.directReportCount = directReportCount;
  }

  public Department getLeadsDepartment() {
    return leadsDepartment;
  }

  public void setLeadsDepartment(Department leadsDepartment) {
    this.leadsDepartment = leadsDepartment;
  }

  public boolean isOrphaned() {
    return isOrphaned;
  }

  public void setOrphaned(boolean orphaned) {
    isOrphaned = orphaned;
  }

  public List<Graph> getSiblings() {
    return siblings;
  }

  public void setSiblings(List<Graph> siblings) {
    this.siblings = siblings;
  }

  public boolean hasNextSibling() {
    // Needs at least two entries, because navigation wraps around, and with a single sibling it
    // would only return that same node.
    return siblings != null && siblings.size() >= 2;
  }

  public boolean hasPrevSibling() {
    return siblings != null && siblings.size() >= 2;
  }

  /**
   * Returns a list of graphs that have a dotted line relationship
   * with this graph's reports-to graph.
   */
  public ArrayList<Graph> getDottedLineChildren() {
    // Children are searched under the reports-to graph found for this node's data_id, not under
    // this node's own id.
    Graph g = new GraphHelper().getReportsToGraphFromDataID(data_id);

    ArrayList<Graph> graphs = new GraphHelper()
        .getAll("predicate=? AND parent_id =?", new String[]{"dotted_line_to", "" + g.getId()});
    // A null or empty query result both become a fresh empty list, and any results are sorted with
    // compareTo.
    if (graphs != null && graphs.size() > 0) {
      Collections.sort(graphs);
      return graphs;
    } else {
      return new ArrayList<>();
    }
  }

  /**
   * Returns the graphs this graph has a dotted line to.
   *
   * @return sorted list of the dotted line parent graphs
   */
  public ArrayList<Graph> getDottedLineParents() {
    GraphHelper helper = new GraphHelper();
    ArrayList<Graph> dottedLineGraphs =
        helper.getAll("type =? AND predicate=? AND data_id =?", new String[]{getType(), "dotted_line_to", getData_id()});

    if (dottedLineGraphs != null && dottedLineGraphs.size() > 0) {
      ArrayList<Graph> items = new ArrayList<>();
      for (Graph g : dottedLineGraphs) {
        // The Long parent_id is unboxed here, and only positive parent ids are resolved to their
        // nodes.
        if (g.parent_id > 0) {
          items.add(helper.get(g.parent_id));
        }
      }
      Collections.sort(items);
      return items;
    } else {
      return new ArrayList<>();
    }
  }

  public int dottedLineCount() {
    GraphHelper helper = new GraphHelper();

    int count = 0;

    ArrayList<Graph> dottedLineGraphs =
        helper.getAll("type =? AND predicate=? AND data_id =?", new String[]{getType(), "dotted_line_to", getData_id()});

    if (dottedLineGraphs != null && dottedLineGraphs.size() > 0) {
      for (Graph g : dottedLineGraphs) {
        // Uses the same filter as getDottedLineParents, so this part of the count equals the size
        // of the list that method returns.
        if (g.parent_id > 0) {
          count++;
        }
      }
    }

    // add the number of graphs that have a dotted line to this person
    Graph reportsToGraph = helper.getReportsToGraphFromDataID(getData_id());
    count += helper.countOfdottedLineChildren(reportsToGraph.getId());

    return count;
  }

  public Graph getNextSibling() {
    if (siblings == null) {
      return null;
    }

    // indexOf matches by id. A node missing from the list gives -1, so ++pos is 0 and the first
    // sibling comes back. The last entry wraps to index 0 in the same way.
    int pos = siblings.indexOf(this);
    if (++pos < siblings.size()) {
      return siblings.get(pos);
    } else {
      return siblings.get(0);
    }
  }

  public Graph getPrevSibling() {
    if (siblings == null) {
      return null;
    }

    // At index 0 this wraps to the last entry, and a node missing from the list (-1, then -2) also
    // gets the last entry.
    int pos = siblings.indexOf(this);
    if (--pos >= 0) {
      return siblings.get(pos);
    } else {
      return siblings.get(siblings.size() - 1);
    }
  }
}
