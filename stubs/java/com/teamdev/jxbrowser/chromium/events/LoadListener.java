// Stand-in library, over JavaFX's WebView.
package com.teamdev.jxbrowser.chromium.events;

public interface LoadListener
{
  void onStartLoadingFrame(StartLoadingEvent event);
  void onProvisionalLoadingFrame(ProvisionalLoadingEvent event);
  void onFinishLoadingFrame(FinishLoadingEvent event);
  void onFailLoadingFrame(FailLoadingEvent event);
}
