/*
 * Command-line example that points the license folder at the first argument, builds a manager,
 * installs the given file and then checks one feature and version. Each step prints its own
 * outcome. A refused folder ends the run, but a failed install still lets the check run against
 * what the folder already held.
 */
package com.lanretro.slic.example;

import java.io.File;

import com.lanretro.slic.License;
import com.lanretro.slic.LicenseManager;
import com.lanretro.slic.SlicException;

/**
 * Installs a license file into a license folder and checks a feature against it.
 * 
 * Usage: LicenseExample &lt;license folder&gt; &lt;license file&gt; &lt;feature&gt; &lt;version&gt;
 */
public final class LicenseExample {

  private LicenseExample() {
  }

  public static void main(String[] args) {
    // A wrong argument count exits with status 2 before any property or folder is touched.
    if (args.length != 4) {
      System.err.println("usage: LicenseExample <license folder> <license file> <feature> <version>");
      System.exit(2);
    }
    // This must come before the manager is built, because TemporaryLicenseManager reads this
    // property in its constructor to choose its install folder.
    System.setProperty("slic.install.dir", args[0]);
    LicenseManager manager;
    try {
      manager = new LicenseManager();
      System.out.println("license folder " + new File(args[0]).getAbsolutePath() + ": ready");
    }
    catch (SlicException ex) {
      // Nothing else is tried, and main returns normally, so the exit status stays 0.
      System.out.println("license folder " + args[0] + ": refused, status " + ex.getStatus());
      return;
    }
    try {
      manager.installLicense(new File(args[1]));
      System.out.println("install " + args[1] + ": installed");
    }
    catch (Exception ex) {
      print("install " + args[1], ex);
    }
    catch (LinkageError ex) {
      print("install " + args[1], ex);
    }
    try {
      License license = manager.createLicense(args[2], args[3]);
      System.out.println("check " + args[2] + " " + args[3] + ": licensed, expires "
          + license.getExpirationDate() + ", lifecycle " + license.getLifecycle());
    }
    catch (Exception ex) {
      print("check " + args[2] + " " + args[3], ex);
    }
    catch (LinkageError ex) {
      print("check " + args[2] + " " + args[3], ex);
    }
  }

  /**
   * A SlicException prints its status and message, if any; any other throwable prints itself and
   * its cause.
   */
  private static void print(String step, Throwable ex) {
    if (ex instanceof SlicException)
      System.out.println(step + ": refused, status " + ((SlicException) ex).getStatus()
          + (null == ex.getMessage() ? "" : ", " + ex.getMessage()));
    else
      System.out.println(step + ": stopped, " + ex + (null == ex.getCause() ? ""
          : " (cause " + ex.getCause() + ")"));
  }
}
