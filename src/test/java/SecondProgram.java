import java.awt.Frame;
import java.awt.event.WindowEvent;

import javax.swing.SwingUtilities;

/** A second launcher process for WebStartTest: starts at the station, prints its address field, then closes its window. */
class SecondProgram
{
  public static void main(String[] args) throws Exception
  {
    WbWebStartApp.main(args);
    WebStartTest.await(() -> Frame.getFrames().length > 0 && "Home - Station".equals(Frame.getFrames()[0].getTitle()));
    SwingUtilities.invokeAndWait(() -> {
      WbWebStartFrame frame = (WbWebStartFrame) Frame.getFrames()[0];
      System.out.println("address=" + ((WbWebStartContentView) frame.getContentPane()).addressTxtField.getText());
      frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
    });
  }
}
