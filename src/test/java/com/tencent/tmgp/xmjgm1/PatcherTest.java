package com.tencent.tmgp.xmjgm1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/** Job 17: the native-lib patcher on a real PathClassLoader. */
@RunWith(PatcherTest.Runner.class)
public class PatcherTest {
    /**
     * Robolectric's instrumentation puts an extra public no-argument constructor first in the
     * classes of dalvik.system, which a device's NativeLibraryElement has not; the patcher builds
     * the element from the first public constructor, so that package is left as the device has it.
     */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .doNotInstrumentPackage("dalvik.system")
                    // the runner lives outside the sandbox anyway; naming it keeps this sandbox apart
                    // from the other tests' (the package above is not part of the sandbox's key)
                    .doNotAcquireClass(Runner.class)
                    .build();
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void patcherPutsTheAbiFolderFirstAndMakesItReadOnly() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File libDir = folder.newFolder("libs");
        File abiDir = new File(libDir, "arm64-v8a");
        assertTrue(abiDir.mkdir());
        File lib = new File(abiDir, "libgame.so");
        assertTrue(lib.createNewFile());
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        Field abi = info.applicationInfo.getClass().getDeclaredField("primaryCpuAbi");
        abi.setAccessible(true);
        abi.set(info.applicationInfo, "arm64-v8a");
        final ClassLoader loader = new PathClassLoader("", folder.newFolder("system-libs").getAbsolutePath(),
                getClass().getClassLoader());
        Context context = new ContextWrapper(app) {
            @Override
            public ClassLoader getClassLoader() {
                return loader;
            }
        };

        NativeLibPatcher.patchNativeLibs(context, libDir);

        Object first = NativeLibPatcher.getNativeLibraryElements(loader)[0];
        assertEquals("directory \"" + abiDir + "\"", first.toString());
        for (File file : new File[]{abiDir, lib}) {
            assertFalse(Files.getPosixFilePermissions(file.toPath()).contains(PosixFilePermission.OWNER_WRITE));
        }
    }
}
