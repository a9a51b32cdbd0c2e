// Stand-in for a library no registry serves: JavaFX's WebView does its work.
package com.teamdev.jxbrowser.chromium.events;

public interface LoadListener
{
  void onStartLoadingFrame(StartLoadingEvent event);
  void onProvisionalLoadingFrame(ProvisionalLoadingEvent event);
  void onFinishLoadingFrame(FinishLoadingEvent event);
  void onFailLoadingFrame(FailLoadingEvent event);
}
