// Stand-in for the applet a station serves: it shows its ord parameter.
import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Label;

public class WbApplet extends Applet
{
  @Override public void init()
  {
    setLayout(new BorderLayout());
    add(new Label(getParameter("ord")), BorderLayout.CENTER);
  }
}
