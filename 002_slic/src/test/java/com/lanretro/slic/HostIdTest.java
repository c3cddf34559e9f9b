/*
 * Checks HostId parsing: a well-formed ethernet id keeps its digits and their case and prints back
 * unchanged. Malformed strings give an object whose type and id are null instead of raising an
 * exception, and a null string is the one case that raises a SlicException.
 */
package com.lanretro.slic;

import static com.lanretro.slic.TestLicenses.LOG;
import static com.lanretro.slic.TestLicenses.assertStatus;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Parsing of host ids, written "&lt;p&gt;type:id&lt;s&gt;". */
public class HostIdTest {

  @Test
  public void ethernet() throws Exception {
    HostId id = new HostId("[1:0a1B2c3D4e5F]", LOG);
    assertEquals(HostIdType.ETHERNET, id.getType());
    assertEquals(1, id.getType().getValue());
    assertEquals("0a1B2c3D4e5F", id.getHostId());
    assertEquals("[1:0a1B2c3D4e5F]", id.toString());
  }

  @Test
  public void invalidIdsAreNotTaken() throws Exception {
    // Each entry breaks one rule: eleven digits, a non-hex character, a non-numeric type, types 3
    // and 0, and no brackets.
    String[] invalid = { "[1:0a1b2c3d4e5]", "[1:0a1b2c3d4e-f]", "[x:0a1b2c3d4e5f]",
        "[3:0a1b2c3d4e5f]", "[0:0a1b2c3d4e5f]", "0a1b2c3d4e5f",
        // the octet separator is blank, so no IPv4 address parses
        "[2:10.0.0.1]" };
    for (String value : invalid) {
      HostId id = new HostId(value, LOG);
      assertNull(value, id.getHostId());
      assertNull(value, id.getType());
    }
    assertStatus(-2147483644, () -> new HostId(null, LOG));
  }
}
