/*
 * Holds the argument list a task runs with. The list reference is kept, so the List.of built by
 * NodeCheck stays unmodifiable.
 */
package oracle.ops.verification.framework.engine.factory.data;

import java.util.List;

/** The arguments that a task is run with. */
public class ExecutableInfo {
  private final List<ExecutableArgument> m_args;

  public ExecutableInfo(List<ExecutableArgument> args) {
    m_args = args;
  }

  public List<ExecutableArgument> getExecutableArgs() {
    return m_args;
  }
}
