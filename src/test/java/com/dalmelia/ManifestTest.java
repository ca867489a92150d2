/*
 * Checks that every permission constant in the three Manifest classes names a permission under
 * this app's package that the merged manifest both declares and requests. A constant that drifts
 * from the manifest, or a manifest that drops the permission or its uses-permission, fails here
 * with the constant's value as the message.
 */
package com.dalmelia;

import static org.junit.Assert.assertTrue;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ManifestTest {

    @Test
    public void permissionConstantsAreTheOnesTheManifestDeclaresAndUses() throws Exception {
        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        // GET_PERMISSIONS is needed for both permissions (the declared ones) and
        // requestedPermissions (the used ones) to be filled.
        PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
        List<String> declared = new ArrayList<>();
        for (PermissionInfo permission : info.permissions) {
            declared.add(permission.name);
        }
        List<String> used = Arrays.asList(info.requestedPermissions);
        for (String name : new String[] {
                com.dalmelia.localnotifications.Manifest.permission.C2D_MESSAGE,
                com.dalmelia.localnotifications.Manifest.permission.RECEIVE_ADM_MESSAGE,
                com.ixmedex.djgalaxy.Manifest.permission.C2D_MESSAGE,
                com.ixmedex.djgalaxy.Manifest.permission.RECEIVE_ADM_MESSAGE,
                com.ixmedex.djgalaxy.resources.Manifest.permission.C2D_MESSAGE,
                com.ixmedex.djgalaxy.resources.Manifest.permission.RECEIVE_ADM_MESSAGE}) {
            // For a package com.example.game only names such as
            // com.example.game.permission.RECEIVE_ADM_MESSAGE pass.
            assertTrue(name, name.startsWith(packageName + ".permission."));
            assertTrue(name, declared.contains(name) && used.contains(name));
        }
    }
}
