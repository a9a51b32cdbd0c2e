// Stand-in library, over JavaFX's WebView.
package com.teamdev.jxbrowser.chromium.swing;

import java.awt.Component;

import javax.swing.JOptionPane;

public class DefaultDialogHandler
{
  private final Component parent;

  public DefaultDialogHandler(Component parent)
  {
    this.parent = parent;
  }

  /**
   * Takes plain message text, where JxBrowser's handler takes dialog parameters.
   */
  public void onAlert(String message)
  {
    JOptionPane.showMessageDialog(parent, message);
  }

  public boolean onConfirmation(String message)
  {
    return JOptionPane.showConfirmDialog(parent, message, null, JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION;
  }
}
