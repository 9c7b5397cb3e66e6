/*
 * Collects a node's interface addresses as formatted strings, in insertion order; the parser fills
 * it and callers read the list.
 */
package oracle.ops.verification.framework.network;

import java.util.ArrayList;
import java.util.List;

/** A node's network interfaces, an entry "name address/prefix" for each address. */
public class NetworkInfo {
  private final List<String> m_interfaces = new ArrayList<String>();

  public void addInterface(String name, String address, int prefix) {
    m_interfaces.add(name + " " + address + "/" + prefix);
  }

  public List<String> getInterfaces() {
    // Returns the internal list itself, so changes made by the caller alter this NetworkInfo.
    return m_interfaces;
  }
}
