/*
 * Formats numbered messages from two resource bundles that are loaded once, when the class
 * initializes. Callers pick the GLOBAL or VERIFICATION instance, and getMessage puts the arguments
 * into the stored pattern.
 */
package oracle.ops.verification.framework.util;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/** The messages of a properties bundle, by id, with {0}-style arguments. */
public class MessageBundle {
  public static final MessageBundle GLOBAL =
      new MessageBundle("oracle.ops.verification.framework.resources.GlobalMsg");
  public static final MessageBundle VERIFICATION =
      new MessageBundle("oracle.ops.verification.framework.resources.VerificationMsg");

  private final ResourceBundle m_bundle;

  private MessageBundle(String name) {
    // ResourceBundle.getBundle throws when the bundle is absent, which here would fail class
    // initialization.
    m_bundle = ResourceBundle.getBundle(name);
  }

  /** With withId true, the message id stands in front of the text. */
  public String getMessage(String id, boolean withId, String[] args) {
    // An unknown id makes getString throw MissingResourceException. With id "5613", args {"h1"}
    // and withId true, a pattern holding {0} comes back as "5613: " followed by the text with h1
    // in place.
    String text = MessageFormat.format(m_bundle.getString(id), (Object[]) args);
    return withId ? id + ": " + text : text;
  }

  public String getMessage(String id, boolean withId) {
    return getMessage(id, withId, new String[0]);
  }
}
