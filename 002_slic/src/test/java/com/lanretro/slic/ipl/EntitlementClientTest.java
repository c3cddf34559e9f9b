package com.lanretro.slic.ipl;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.charset.IllegalCharsetNameException;
import java.util.Collections;
import java.util.Locale;

import org.junit.Test;

/** Every call of the entitlement client first starts the class, which stops at its blank charset name. */
public class EntitlementClientTest {

  @Test
  public void stopsAtBlankCharsetName() {
    Request request = new Request(Collections.singleton("SN1"), Collections.singleton("P1"), Locale.US,
        RequestSourceType.MANAGER);
    try {
      EntitlementClient.validateRequest(request);
      fail("the client started without a charset name");
    } catch (Throwable t) {
      // the first use gives the initializer's error; a later one names it in its cause
      boolean charset = false;
      for (Throwable c = t; null != c; c = c.getCause()) {
        charset |= c instanceof IllegalCharsetNameException
            || String.valueOf(c.getMessage()).contains(IllegalCharsetNameException.class.getName());
      }
      assertTrue(t.toString(), (t instanceof LinkageError) && charset);
    }
  }
}
