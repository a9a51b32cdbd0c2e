/*
 * A launcher window whose content pane is one view. Closing the window asks that view to close
 * itself and the frame, and the process exits once no frame is still displayable. initPopupFrame
 * must run before the window can be closed, because the close handler calls into the view it sets.
 */
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

/**
 * WbWebStartFrame is a launcher window; it holds one WbWebStartContentView.
 */
class WbWebStartFrame extends JFrame
{
  WbWebStartFrame()
  {
    // The window does not close by itself; the view's closeViewAndFrame does the closing.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowAdapter()
    {
      @Override public void windowClosing(WindowEvent e)
      {
        view.closeViewAndFrame();
      }

      @Override public void windowClosed(WindowEvent e)
      {
        // Frames of other launcher windows or popups keep the process alive; it exits only when
        // the last one has been disposed.
        for (Frame f : Frame.getFrames())
          if (f.isDisplayable())
            return;
        System.exit(0);
      }
    });
  }

  void initPopupFrame(WbWebStartContentView view)
  {
    this.view = view;
    setContentPane(view);
    setSize(1024, 768);
  }

  void showPopupFrame()
  {
    setVisible(true);
  }

  WbWebStartFrame makeNewFrameForPopup()
  {
    WbWebStartFrame popup = new WbWebStartFrame();
    popup.setAppTitle(appTitle);
    return popup;
  }

  void setAppTitle(String title)
  {
    appTitle = title;
  }

  void updateTitle(WbWebStartContentView view)
  {
    String pageTitle = view.pageTitle;
    // For example, page 'Home' and app 'Station' give 'Home - Station'; a null or empty page title
    // shows the app title alone.
    setTitle(pageTitle == null || pageTitle.isEmpty() ? appTitle : pageTitle + " - " + appTitle);
  }

  private WbWebStartContentView view;
  private String appTitle = "";
}
