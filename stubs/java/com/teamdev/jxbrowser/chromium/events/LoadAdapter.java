// Stand-in for a library no registry serves: JavaFX's WebView does its work.
package com.teamdev.jxbrowser.chromium.events;

public class LoadAdapter implements LoadListener
{
  @Override public void onStartLoadingFrame(StartLoadingEvent event) {}
  @Override public void onProvisionalLoadingFrame(ProvisionalLoadingEvent event) {}
  @Override public void onFinishLoadingFrame(FinishLoadingEvent event) {}
  @Override public void onFailLoadingFrame(FailLoadingEvent event) {}
}
