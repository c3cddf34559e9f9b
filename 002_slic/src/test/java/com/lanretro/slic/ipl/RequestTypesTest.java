/*
 * Builds requests, entitlements and responses from fresh but equal parts, and checks that equality
 * and hash codes follow content rather than identity and that one changed field breaks equality.
 */
package com.lanretro.slic.ipl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.junit.Test;

/** The equality rules of the request and reply types a caller of the entitlement client builds or gets. */
public class RequestTypesTest {

  private static final Set<String> SN = Collections.singleton("SN1");
  private static final Set<String> PID = Collections.singleton("P1");

  @Test
  public void request() {
    RequestSourceType src = new RequestSourceType("src");
    Request r = new Request(SN, PID, Locale.US, src);
    // Fresh HashSet copies and a new source type with the same name still give an equal request
    // with the same hash code.
    Request same = new Request(new HashSet<String>(SN), new HashSet<String>(PID), Locale.US, new RequestSourceType("src"));
    assertEquals(r, same);
    assertEquals(r.hashCode(), same.hashCode());
    assertNotEquals(r, new Request(Collections.singleton("SN2"), PID, Locale.US, src));
  }

  @Test
  public void entitlementsAndReplies() {
    Entitlement e = new Entitlement(EntitlementType.STRING_KEY, "SN1", "KEY-1");
    assertEquals(e, new Entitlement(EntitlementType.STRING_KEY, "SN1", "KEY-1"));
    assertNotEquals(e, new Entitlement(EntitlementType.STRING_KEY, "SN1", "KEY-2"));
    // toString of an entitlement gives only its key text.
    assertEquals("KEY-1", e.toString());
    assertFalse(EntitlementType.SYMXML.equals(EntitlementType.STRING_KEY));

    Response reply = new Response(Collections.singleton(e), new HashSet<FulfillmentError>());
    // A response equals one built on a copied entitlement set, but not one with no entitlements.
    assertEquals(reply, new Response(new HashSet<Entitlement>(Collections.singleton(e)), new HashSet<FulfillmentError>()));
    assertNotEquals(reply, new Response(new HashSet<Entitlement>(), new HashSet<FulfillmentError>()));
  }
}
