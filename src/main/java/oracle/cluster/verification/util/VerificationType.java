/*
 * Kinds of run: TaskNameServiceSwitch always applies for the three PREREQ kinds, and GlobalContext
 * starts at COMPONENT.
 */
package oracle.cluster.verification.util;

/** The kind of run that a task is part of; COMPONENT is a check of its own, outside any stage. */
public enum VerificationType {
  PREREQ_RACNODE_ADD,
  PREREQ_NODE_ADD,
  PREREQ_FARM_HEALTH,
  COMPONENT
}
