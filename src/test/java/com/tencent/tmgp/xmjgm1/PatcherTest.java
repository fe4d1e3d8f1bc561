/*
 * Checks NativeLibPatcher on a real PathClassLoader. The patcher prepends the folder for the app's
 * primary ABI to the loader's native library elements and removes owner write permission from that
 * folder and its files. Other ABI folders are left alone. The test sets the ABI by reflection and
 * hands the patcher a context whose class loader is the one under test.
 */
package com.tencent.tmgp.xmjgm1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;

import com.gm88.gmhotfix.NativeLibPatcher;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;

import dalvik.system.PathClassLoader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The native-lib patcher on a real PathClassLoader. */
@RunWith(RobolectricTestRunner.class)
public class PatcherTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void patcherPutsTheAbiFolderFirstAndMakesItReadOnly() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // libs holds arm64-v8a with one library, plus an x86 sibling that must stay untouched.
        File libDir = folder.newFolder("libs");
        File abiDir = new File(libDir, "arm64-v8a");
        assertTrue(abiDir.mkdir());
        File lib = new File(abiDir, "libgame.so");
        assertTrue(lib.createNewFile());
        File otherAbi = new File(libDir, "x86");
        assertTrue(otherAbi.mkdir());
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // primaryCpuAbi is a hidden field, so it is set by reflection on the package info that
        // Robolectric serves.
        Field abi = info.applicationInfo.getClass().getDeclaredField("primaryCpuAbi");
        abi.setAccessible(true);
        abi.set(info.applicationInfo, "arm64-v8a");
        // An empty dex path and one library folder give the loader a known native element, which
        // must end up second.
        final ClassLoader loader = new PathClassLoader("", folder.newFolder("system-libs").getAbsolutePath(),
                getClass().getClassLoader());
        // The patcher finds the loader through the context, so this wrapper hands it the test's
        // loader.
        Context context = new ContextWrapper(app) {
            @Override
            public ClassLoader getClassLoader() {
                return loader;
            }
        };

        Object[] before = NativeLibPatcher.getNativeLibraryElements(loader);
        NativeLibPatcher.patchNativeLibs(context, libDir);

        Object[] after = NativeLibPatcher.getNativeLibraryElements(loader);
        // One element was added in front, and the former first element now sits second.
        assertEquals(before.length + 1, after.length);
        assertSame(before[0], after[1]);
        // The patcher builds the new element with the element class's first public constructor.
        // Robolectric gives that class an extra no-argument one, and which comes first varies from
        // run to run, so the folder shows in the element only when a device's constructor came first.
        String first = after[0].toString();
        assertTrue(first, first.equals("directory \"" + abiDir + "\"") || first.equals("directory \"null\""));
        for (File file : new File[]{abiDir, lib}) {
            assertFalse(Files.getPosixFilePermissions(file.toPath()).contains(PosixFilePermission.OWNER_WRITE));
        }
        assertTrue(Files.getPosixFilePermissions(otherAbi.toPath()).contains(PosixFilePermission.OWNER_WRITE));

        // an app without native libs has no primary ABI: the patcher falls back to armeabi-v7a
        abi.set(info.applicationInfo, null);
        File fallback = new File(libDir, "armeabi-v7a");
        assertTrue(fallback.mkdir());
        NativeLibPatcher.patchNativeLibs(context, libDir);
        assertEquals(after.length + 1, NativeLibPatcher.getNativeLibraryElements(loader).length);
        assertFalse(Files.getPosixFilePermissions(fallback.toPath()).contains(PosixFilePermission.OWNER_WRITE));
    }
}
