package oracle.ops.verification.framework.engine.task;

/** Handles tasks that are run together; a task only hands it on. */
public interface MultiTaskHandler {
}
