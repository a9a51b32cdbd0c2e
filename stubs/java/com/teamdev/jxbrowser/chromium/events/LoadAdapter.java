// Stand-in library, over JavaFX's WebView.
package com.teamdev.jxbrowser.chromium.events;

public class LoadAdapter implements LoadListener
{
  @Override public void onStartLoadingFrame(StartLoadingEvent event) {}
  @Override public void onProvisionalLoadingFrame(ProvisionalLoadingEvent event) {}
  @Override public void onFinishLoadingFrame(FinishLoadingEvent event) {}
  @Override public void onFailLoadingFrame(FailLoadingEvent event) {}
}
