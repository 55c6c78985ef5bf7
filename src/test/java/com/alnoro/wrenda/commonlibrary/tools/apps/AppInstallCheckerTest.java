/*
 * Checks that the expected app package follows the default locale's country, and that the install
 * check looks only for that package in the package manager. The default locale is restored after
 * each test.
 */
package com.alnoro.wrenda.commonlibrary.tools.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AppInstallCheckerTest {
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    @Test
    public void fpPackageFollowsTheDeviceCountryAndIsLookedUpInThePackageManager() {
        // Each pair is a country and the package expected for it: AT shares the DE package, and BE
        // and PL share the NL one.
        String[][] cases = {{"GB", "com.zalrolix.fpuk"}, {"DE", "com.zalrolix.fpde"}, {"AT", "com.zalrolix.fpde"},
                {"NL", "com.zalrolix.fpnl"}, {"BE", "com.zalrolix.fpnl"}, {"PL", "com.zalrolix.fpnl"},
                {"IN", "com.zalrolix.fpin"}, {"US", "com.alnoro.freeprints"}};
        for (String[] c : cases) {
            Locale.setDefault(new Locale("en", c[0]));
            assertEquals(c[0], c[1], AppInstallChecker.getFPPackageName());
        }

        Context context = RuntimeEnvironment.getApplication();
        Locale.setDefault(new Locale("de", "AT"));
        // No packages are installed yet.
        assertFalse(AppInstallChecker.isFPInstalled(context));
        PackageInfo info = new PackageInfo();
        info.packageName = "com.zalrolix.fpde";
        shadowOf(context.getPackageManager()).installPackage(info);
        assertTrue(AppInstallChecker.isFPInstalled(context));
        // The installed package doesn't match the UK one, so the check fails again.
        Locale.setDefault(Locale.UK);
        assertFalse(AppInstallChecker.isFPInstalled(context));
    }
}
