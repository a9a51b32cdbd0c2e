package com.tridium.webstart.util;

import java.io.File;
import java.net.URL;

public class WbAppletUtil
{
  /** @return the user's folder for the host of codebase */
  public static File getNiagaraUserHome(URL codebase)
  {
    return new File(System.getProperty("user.home"), ".webstart" + File.separator + codebase.getHost());
  }
}
