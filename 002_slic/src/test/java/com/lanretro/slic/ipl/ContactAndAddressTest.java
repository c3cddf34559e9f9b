/*
 * Builds name, contact, address and company value objects and checks three things: equal fields
 * give equal objects with equal hash codes, one differing field breaks equality, and toString
 * joins only the parts that are set.
 */
package com.lanretro.slic.ipl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** The equals and toString rules of the contact and address classes. */
public class ContactAndAddressTest {

  /**
   * Platform line separator, which the expected address strings below use between lines.
   */
  private static final String NL = System.getProperty("line.separator");

  /**
   * Checks equality and the matching hash code together, since equal objects must share a hash
   * code.
   */
  private static void assertEqualWithHash(Object a, Object b) {
    assertEquals(a, b);
    assertEquals(a.hashCode(), b.hashCode());
  }

  @Test
  public void contactName() {
    assertEqualWithHash(new ContactName("Ann", "Lee"), new ContactName("Ann", "Lee"));
    assertFalse(new ContactName("Ann", "Lee").equals(new ContactName("Ann", "Lea")));
    assertFalse(new ContactName("Ann", "Lee").equals(null));
    // A String with the same text as toString is still not equal, so equals does not compare
    // printed forms.
    assertFalse(new ContactName("Ann", "Lee").equals("Ann Lee"));
    assertEquals("Ann Lee", new ContactName("Ann", "Lee").toString());
    // A null first name is dropped along with its space, leaving only the last name.
    assertEquals("Lee", new ContactName(null, "Lee").toString());
  }

  @Test
  public void technicalContact() {
    ContactName ann = new ContactName("Ann", "Lee");
    assertEqualWithHash(new TechnicalContactInfo(ann, "a@x", "1"), new TechnicalContactInfo(new ContactName("Ann", "Lee"), "a@x", "1"));
    assertFalse(new TechnicalContactInfo(ann, "a@x", "1").equals(new TechnicalContactInfo(ann, "a@x", "2")));
    // parts in the order name, phone, e-mail; a separator only between parts that are set
    assertEquals("Ann Lee, +1 555, a@x", new TechnicalContactInfo(ann, "a@x", "+1 555").toString());
    assertEquals("Ann Lee, a@x", new TechnicalContactInfo(ann, "a@x", null).toString());
  }

  @Test
  public void streetAndMailingAddress() {
    // The two-argument constructor equals the three-argument one with a null third line.
    assertEqualWithHash(new StreetAddress("1 Main", "Suite 2"), new StreetAddress("1 Main", "Suite 2", null));
    // Line order counts: the same text in the second slot versus the third gives unequal
    // addresses.
    assertFalse(new StreetAddress("1 Main", "Suite 2").equals(new StreetAddress("1 Main", null, "Suite 2")));
    // A null middle line is skipped, so no blank line appears.
    assertEquals("1 Main" + NL + "Floor 3", new StreetAddress("1 Main", null, "Floor 3").toString());

    MailingAddress home = new MailingAddress(new StreetAddress("1 Main"), "Town", "ST", "12345", "US");
    assertEqualWithHash(home, new MailingAddress(new StreetAddress("1 Main"), "Town", "ST", "12345", "US"));
    assertFalse(home.equals(new MailingAddress(new StreetAddress("1 Main"), "Town", "ST", "12346", "US")));
    // Null street, state and postal code are left out, leaving town and country on separate lines.
    assertEquals("Town" + NL + "US", new MailingAddress(null, "Town", null, null, "US").toString());
  }

  @Test
  public void companyInfo() {
    ContactName ann = new ContactName("Ann", "Lee");
    MailingAddress at = new MailingAddress(null, "Town", null, null, null);
    CompanyInfo acme = new CompanyInfo("Acme", ann, "1", at, "a@x");
    assertEqualWithHash(acme, new CompanyInfo("Acme", new ContactName("Ann", "Lee"), "1",
        new MailingAddress(null, "Town", null, null, null), "a@x"));
    // Equality reaches into the nested address, and only the city differs here.
    assertFalse(acme.equals(new CompanyInfo("Acme", ann, "1", new MailingAddress(null, "City", null, null, null), "a@x")));
    // A technical contact is not equal to a company info with the same name, phone and e-mail.
    assertFalse(new TechnicalContactInfo(ann, "a@x", "1").equals(new CompanyInfo(null, ann, "1", null, "a@x")));
    // parts in the order company, name, address, phone, e-mail
    assertEquals("Acme, Ann Lee, Town, 1, a@x", acme.toString());
    assertEquals("Acme, Town, a@x", new CompanyInfo("Acme", null, null, at, "a@x").toString());
  }
}
