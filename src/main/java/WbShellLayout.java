import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;

/**
 * WbShellLayout shares the view between the browser, on top, and the applet shell under it.
 */
class WbShellLayout implements LayoutManager
{
  WbShellLayout(Component browser, Component shell)
  {
    this.browser = browser;
    this.shell = shell;
  }

  void setShellVisible(boolean visible)
  {
    shell.setVisible(visible);
    relayout();
  }

  /** The page gets px at the top, the shell the rest. */
  void fixBrowserDimension(int px)
  {
    browserPx = px;
    appletPx = -1;
    relayout();
  }

  /** The shell gets px at the bottom, the page the rest. */
  void fixAppletDimension(int px)
  {
    appletPx = px;
    browserPx = -1;
    relayout();
  }

  private void relayout()
  {
    shell.getParent().revalidate();
    shell.getParent().repaint();
  }

  @Override public void layoutContainer(Container parent)
  {
    int w = parent.getWidth();
    int h = parent.getHeight();
    int top = h;
    if (shell.isVisible())
      top = browserPx > -1 ? Math.min(browserPx, h) : appletPx > -1 ? Math.max(h - appletPx, 0) : h / 2;

    browser.setBounds(0, 0, w, top);
    shell.setBounds(0, top, w, h - top);
  }

  @Override public Dimension preferredLayoutSize(Container parent) { return browser.getPreferredSize(); }
  @Override public Dimension minimumLayoutSize(Container parent) { return new Dimension(); }
  @Override public void addLayoutComponent(String name, Component comp) {}
  @Override public void removeLayoutComponent(Component comp) {}

  private final Component browser;
  private final Component shell;
  private int browserPx = -1;
  private int appletPx = -1;
}
