// Stand-in library, over JavaFX's WebView.
package com.teamdev.jxbrowser.chromium;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DownloadItem
{
  public interface Listener { void onDownloadUpdated(Event e); }

  public static class Event
  {
    private final DownloadItem item;
    Event(DownloadItem item) { this.item = item; }
    public DownloadItem getDownloadItem() { return item; }
  }

  private final String url;
  private final List<Listener> listeners = new CopyOnWriteArrayList<>();
  private File destination;
  private long totalBytes = -1;
  private long receivedBytes;
  private volatile boolean canceled;
  private volatile boolean completed;

  DownloadItem(String url)
  {
    this.url = url;
    String name = url.replaceAll("[?#].*", "").replaceAll(".*/", "");
    destination = new File(System.getProperty("user.home"), name.isEmpty() ? "download" : name);
  }

  /** Runs off the event dispatch thread: asks the handler once the size is known, then writes the file. */
  void start(DownloadHandler handler)
  {
    try
    {
      // Fetches the URL again as a new request outside the web engine.
      URLConnection connection = new URL(url).openConnection();
      totalBytes = connection.getContentLengthLong();
      try (InputStream in = connection.getInputStream())
      {
        if (!handler.allowDownload(this))
          return;

        try (OutputStream out = new FileOutputStream(destination))
        {
          byte[] buf = new byte[8192];
          for (int n; !canceled && (n = in.read(buf)) >= 0; )
          {
            out.write(buf, 0, n);
            receivedBytes += n;
            fire();
          }
        }
      }
      completed = !canceled;
    }
    catch (IOException ex)
    {
      // An I/O failure shows up only as cancelled.
      canceled = true;
    }
    fire();
  }

  private void fire()
  {
    for (Listener l : listeners)
      l.onDownloadUpdated(new Event(this));
  }

  public String getURL() { return url; }
  public File getDestinationFile() { return destination; }
  public void setDestinationFile(File file) { destination = file; }
  public long getTotalBytes() { return totalBytes; }
  public int getPercentComplete() { return totalBytes > 0 ? (int) (receivedBytes * 100 / totalBytes) : -1; }
  public boolean isCompleted() { return completed; }
  public boolean isCanceled() { return canceled; }
  public void cancel() { canceled = true; }
  public void addDownloadListener(Listener l) { listeners.add(l); }
}
