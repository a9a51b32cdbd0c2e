import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.border.EmptyBorder;

/**
 * WbLoadingDialog tells the user that a connection is being made.
 */
class WbLoadingDialog extends JDialog
{
  WbLoadingDialog(Frame owner)
  {
    super(owner, false);
  }

  void init(String title, String message)
  {
    setTitle(title);
    JLabel label = new JLabel(message);
    label.setBorder(new EmptyBorder(16, 16, 16, 16));
    add(label);
    pack();
  }

  void complete()
  {
    dispose();
  }
}
