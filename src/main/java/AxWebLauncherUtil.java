import com.teamdev.jxbrowser.chromium.dom.DOMElement;
import com.teamdev.jxbrowser.chromium.dom.DOMNode;

import java.util.Arrays;
import java.util.HashMap;

/**
 * AxWebLauncherUtil reads the pages of NiagaraAX stations.
 */
class AxWebLauncherUtil
{
  /** @return the AX applet an applet element with its param children describes, null when it is not ours */
  static AppletInstance handleAppletElement(DOMElement element)
  {
    if (!"WbApplet.class".equals(element.getAttribute("code")))
      return null;

    HashMap<String, String> params = new HashMap<>();
    for (DOMNode node : element.getChildren())
    {
      if (node instanceof DOMElement param && "param".equalsIgnoreCase(param.getNodeName()))
        params.put(param.getAttribute("name"), param.getAttribute("value"));
    }

    return new AppletInstance(element.getAttribute("id"), element.getAttribute("width"), element.getAttribute("height"), params, true);
  }

  static boolean isAxStationShowingN4Warning(DOMElement a)
  {
    return Arrays.asList(a.getAttribute("class").split("\\s+")).contains("webstartVersionWarning");
  }
}
