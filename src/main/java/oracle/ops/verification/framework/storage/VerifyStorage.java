/*
 * Decides whether a path on a node lies on ACFS. It copies the node's /proc/mounts to a local
 * temporary file and matches the path against the mount points listed there. Copy, read and
 * cluster failures all surface as StorageException with message 5611 naming the node.
 */
package oracle.ops.verification.framework.storage;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import oracle.ops.mgmt.cluster.ClusterCmd;
import oracle.ops.mgmt.cluster.ClusterException;
import oracle.ops.verification.framework.util.MessageBundle;

public class VerifyStorage {

  /**
   * True when, in the node's /proc/mounts, the longest mount point that holds the path has the
   * type acfs.
   */
  public boolean isACFS(String node, String path) throws StorageException {
    String msg = MessageBundle.VERIFICATION.getMessage("5611", true, new String[] { node });
    try {
      File mounts = File.createTempFile("mounts_", null);
      try {
        // This StorageException is not caught by the catch below, so it leaves unchanged and
        // without cause text.
        if (!new ClusterCmd().copyFileFromNode(node, "/proc/mounts", mounts.getPath())) {
          throw new StorageException(msg);
        }
        String type = null;
        int longest = -1;
        for (String line : Files.readAllLines(mounts.toPath())) {
          String[] fields = line.split("\\s+");
          if (fields.length > 2 && fields[1].length() > longest && (path.equals(fields[1])
              || path.startsWith(fields[1].endsWith("/") ? fields[1] : fields[1] + "/"))) {
            longest = fields[1].length();
            type = fields[2];
          }
        }
        // When no line matches, type stays null, which gives false.
        return "acfs".equals(type);
      }
      finally {
        // The temporary file is removed whether the read succeeded or threw.
        mounts.delete();
      }
    }
    catch (IOException | ClusterException e) {
      throw new StorageException(msg + System.lineSeparator() + e.getMessage());
    }
  }
}
