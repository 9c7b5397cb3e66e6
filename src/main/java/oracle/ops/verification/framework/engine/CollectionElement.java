/*
 * A tree node of collected data: a name, an optional value and child elements, which toString
 * prints recursively.
 */
package oracle.ops.verification.framework.engine;

import java.util.ArrayList;
import java.util.List;

/** An item of collected data, such as a patch, with the items that it holds. */
public class CollectionElement {
  private final String m_name;
  private final String m_value;
  private final List<CollectionElement> m_children = new ArrayList<CollectionElement>();

  /**
   * Only the name and the value are kept: the unit, reference value, display name and type are
   * for the collection's report, which this program does not write.
   */
  public CollectionElement(String name, String value, String unit, String reference,
      String displayName, int type) {
    m_name = name;
    m_value = value;
  }

  public void addChild(CollectionElement child) {
    m_children.add(child);
  }

  /** "name=value [children]", each part only when there is one. */
  @Override
  public String toString() {
    // Children print through List.toString, which calls each child's toString. A patch "p" with
    // value "1" and children "a=x" and "b" (with no value) prints as "p=1 [a=x, b]".
    return m_name + (m_value == null ? "" : "=" + m_value)
        + (m_children.isEmpty() ? "" : " " + m_children);
  }
}
