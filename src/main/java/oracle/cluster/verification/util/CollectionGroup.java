/*
 * Two labels that Task keeps in m_collectionGroup to file a collection task's data.
 */
package oracle.cluster.verification.util;

/** The group that a collection task's data belongs to. */
public enum CollectionGroup {
  CRS_PATCH_COLLECTION,
  DB_PATCH_COLLECTION
}
