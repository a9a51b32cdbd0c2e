// Stand-in library, over JavaFX's WebView.
package com.teamdev.jxbrowser.chromium.events;

public interface TitleListener
{
  void onTitleChange(TitleEvent event);

  class TitleEvent
  {
    private final String text;

    public TitleEvent(String text)
    {
      this.text = text;
    }

    public String getTitle()
    {
      return text;
    }
  }
}
