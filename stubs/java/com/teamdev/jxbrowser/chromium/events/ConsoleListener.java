// Stand-in library, over JavaFX's WebView.
package com.teamdev.jxbrowser.chromium.events;

public interface ConsoleListener
{
  void onMessage(ConsoleEvent event);

  /**
   * Holds only the message text, where JxBrowser's event also gives level, line and source.
   */
  class ConsoleEvent
  {
    private final String text;

    public ConsoleEvent(String text)
    {
      this.text = text;
    }

    public String getMessage()
    {
      return text;
    }
  }
}
