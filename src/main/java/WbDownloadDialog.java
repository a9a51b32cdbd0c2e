/*
 * A modeless dialog, titled from the lexicon, that reports one download. init builds the message,
 * the progress bar and the cancel button, and must run before the dialog is shown. The caller then
 * feeds percentages through updateProgressBarPercent and ends with complete, which disposes the
 * window.
 */
import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionListener;
import java.text.MessageFormat;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

/**
 * WbDownloadDialog follows a download, and lets the user cancel it.
 */
class WbDownloadDialog extends JDialog
{
  WbDownloadDialog(Frame owner)
  {
    super(owner, WbWebStartContentView.LEX.getString("download.title"), false);
  }

  void init(String fileName, long totalBytes)
  {
    // The message pattern gets the file name as argument 0 and the byte count as argument 1.
    add(new JLabel(MessageFormat.format(WbWebStartContentView.LEX.getString("download.message"), fileName, totalBytes)), BorderLayout.NORTH);
    add(progressBar, BorderLayout.CENTER);
    add(cancelButton, BorderLayout.SOUTH);
    pack();
  }

  void updateProgressBarPercent(int percent)
  {
    progressBar.setValue(percent);
  }

  void setCancelListener(ActionListener listener)
  {
    cancelButton.addActionListener(listener);
  }

  void complete()
  {
    dispose();
  }

  private final JProgressBar progressBar = new JProgressBar(0, 100);
  private final JButton cancelButton = new JButton(WbWebStartContentView.LEX.getString("download.cancel"));
}
