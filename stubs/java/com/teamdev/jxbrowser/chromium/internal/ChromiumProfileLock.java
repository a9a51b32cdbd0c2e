// Stand-in library, over JavaFX's WebView.
package com.teamdev.jxbrowser.chromium.internal;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

/** A file lock in a data dir, held until the process ends. */
public class ChromiumProfileLock
{
  private static final List<FileLock> held = new ArrayList<>();

  private final boolean locked;

  public ChromiumProfileLock(String dataDir, String identifier, long processId) throws IOException
  {
    Files.createDirectories(Paths.get(dataDir));
    FileChannel channel = FileChannel.open(Paths.get(dataDir, "lock"), StandardOpenOption.CREATE, StandardOpenOption.WRITE);
    FileLock lock = null;
    try
    {
      lock = channel.tryLock();
    }
    catch (OverlappingFileLockException ignore)
    {
    }

    locked = lock == null;
    if (locked)
    {
      channel.close();
    }
    else
    {
      held.add(lock);
      channel.truncate(0).write(ByteBuffer.wrap((identifier + " " + processId).getBytes()));
    }
  }

  /** @return true when another holder had the lock */
  public boolean isLocked()
  {
    return locked;
  }
}
