/*
 * Prepends a folder of native libraries to the app class loader's native library search path, so
 * patched .so files are found before the installed ones. patchNativeLibs picks ABI subfolders
 * under a root, patchSoDir injects each one and marks it read-only, and injectSoFirst reads the
 * BaseDexClassLoader pathList by reflection, builds a new element and writes back an array with it
 * at index 0. The new element is a platform element object on API 23+ and a plain File before
 * that. The other methods are reflection helpers; findField searches a class, its superclasses and
 * then its interfaces, caching results in the shared fieldCache.
 */
package com.gm88.gmhotfix;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class NativeLibPatcher {
    /**
     * Throws IllegalArgumentException; the message is formatted only when the check fails.
     */
    static class Preconditions {
        static void check(boolean flag, String format, Object... args) {
            if (!flag) {
                throw new IllegalArgumentException(String.format(format, args));
            }
        }
    }

    /**
     * Shared across threads, so every read and write happens inside synchronized(fieldCache); keys
     * come from fieldCacheKey.
     */
    private static final Map<String, Field> fieldCache = new HashMap<String, Field>();

    /**
     * 修复加载so的地方
     */
    public static void patchNativeLibs(Context context, File libDir){
        String[] cpuAbis = getCpuAbis(context);

        boolean loadFlag = false;
        if (cpuAbis == null || cpuAbis.length == 0){
            cpuAbis = new String[]{"armeabi-v7a"};
        }
        // Each patched folder goes first, so the preferred ABI is patched last.
        Collections.reverse(Arrays.asList(cpuAbis));
        // Only folders that exist are injected, and each later injection lands in front of earlier
        // ones. Arrays.asList writes through to the array, so the reverse above reorders cpuAbis
        // itself: pre-Lollipop {armeabi-v7a, armeabi} becomes {armeabi, armeabi-v7a}, leaving
        // armeabi-v7a searched first.
        for (String cpuAbi: cpuAbis){
            Log.d("gmsdk", "in for ..... cupAbi:" + cpuAbi);

            File libDirOfGroup = new File(libDir, cpuAbi);
            if (!libDirOfGroup.exists()){
                continue;
            }
            loadFlag = true;

            patchSoDir(context, libDirOfGroup);
        }

        // When no ABI folder existed, the armeabi-v7a path is injected anyway, whether or not it
        // is on disk.
        if (!loadFlag){
            File libDirOfGroup = new File(libDir, "armeabi-v7a");
            patchSoDir(context, libDirOfGroup);
        }
    }

    /**
     * Only the folder and its direct entries are made read-only; nested folders are not walked,
     * and listFiles returns null when the path is not a readable directory.
     */
    private static void patchSoDir(Context context, File libDirOfGroup){
        Log.d("gmsdk", "start to patchSodir.... new lib patch:" + libDirOfGroup.getAbsolutePath());
        injectSoFirst(context.getClassLoader(), libDirOfGroup.getAbsolutePath());

        libDirOfGroup.setReadOnly();
        // Set libs read-only
        final File[] libs = libDirOfGroup.listFiles();
        if (libs != null && libs.length > 0){
            for (File lib : libs) {
                lib.setReadOnly();
            }
        }
    }

    /**
     * pathList is declared on BaseDexClassLoader, so the field is resolved there and works for any
     * subclass instance; a loader of another type makes field.get throw.
     */
    private static Object getPathList(Object baseDexClassLoader) throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException {
        return getFieldValue(baseDexClassLoader,
                Class.forName("dalvik.system.BaseDexClassLoader"),
                "pathList");
    }

    private static Object getFieldValue(Object obj, Class<?> clazz, String fieldName) throws IllegalAccessException, NoSuchFieldException {
        Field field = clazz.getDeclaredField(fieldName);
        field.setAccessible(true);
        return field.get(obj);
    }

    /**
     * Builds a new array of values' component type with values first and array after. E.g. values
     * [x] and array [a, b] give total 3: i=0 takes x, i=1 and i=2 take a and b, giving [x, a, b].
     */
    private static Object concatArrays(Object array, Object values){
        Class clazz = values.getClass().getComponentType();
        int len = Array.getLength(values);
        int total = len + Array.getLength(array);
        Object result = Array.newInstance(clazz, total);

        for (int i = 0; i < total; i++){
            Array.set(result, i, i < len ? Array.get(values, i) : Array.get(array, i - len));
        }

        return result;
    }

    /**
     * findField is called with forced access, so private fields on the class or its superclasses
     * are found; no match throws IllegalArgumentException.
     */
    public static Object readFieldByName(Object target, String name) throws IllegalAccessException {
        Preconditions.check(target != null, "target object must not be null");
        Class<?> clazz = target.getClass();
        Field field = findField(clazz, name, true);
        Preconditions.check(field != null, "Cannot locate field %s on %s", name, clazz);
        return readField(field, target, false);
    }

    /**
     * Without forceAccess, makeAccessible opens only public members of package-private classes,
     * and field.get throws IllegalAccessException if the field is still closed.
     */
    public static Object readField(Field field, Object target, boolean forceAccess)
            throws IllegalAccessException {

        Preconditions.check(field != null, "The field must not be null");

        if (forceAccess && !field.isAccessible()) {
            field.setAccessible(true);
        } else {
            makeAccessible(field);
        }

        return field.get(target);
    }

    /**
     * The class loader is part of the key, so classes with the same name from different loaders
     * keep separate entries.
     */
    private static String fieldCacheKey(Class<?> clazz, String name){
        return clazz.toString() + "@" + clazz.getClassLoader() + "#" + name;
    }

    /**
     * Order: cache, then declared fields from clazz up through its superclasses, where the first
     * match wins so a subclass field hides a superclass one, then public interface fields. Without
     * forceAccess, non-public declared fields are skipped.
     */
    private static Field findField(Class<?> clazz, String name, boolean forceAccess){
        Preconditions.check(clazz != null, "The class must not be null");
        Preconditions.check(!TextUtils.isEmpty(name), "The field name must not be blank/empty");

        String cacheKey = fieldCacheKey(clazz, name);
        Field field;
        synchronized (fieldCache){
            field = fieldCache.get(cacheKey);
        }
        // A cached null counts as a miss, so a name never found is searched again on every call.
        if (field != null){
            if (forceAccess && !field.isAccessible()){
                field.setAccessible(true);
            }
            return field;
        }

        Class<?> currentClass = clazz;
        while (currentClass != null){
            try {
                field = currentClass.getDeclaredField(name);
            } catch (NoSuchFieldException e){
                currentClass = currentClass.getSuperclass();
                continue;
            }

            if (!Modifier.isPublic(field.getModifiers())){
                if (!forceAccess){
                    currentClass = currentClass.getSuperclass();
                    continue;
                }
                field.setAccessible(true);
            }


            synchronized (fieldCache){
                fieldCache.put(cacheKey, field);
            }
            return field;
        }

        field = null;
        // A second interface yielding the field fails the ambiguity check.
        for (Class<?> interfaceClass: getAllInterfaces(clazz)){
            try {
                Field interfaceField = interfaceClass.getField(name);
                Preconditions.check(field == null, "Reference to field %s is ambiguous relative to %s; "
                        + "a matching field exists on two or more implemented interfaces.", name,
                        clazz);

                field = interfaceField;
            } catch (NoSuchFieldException e) {
                // no such field on this interface
            }
        }

        synchronized (fieldCache){
            fieldCache.put(cacheKey, field);
        }

        return field;
    }

    public static List<Class<?>> getAllInterfaces(Class<?> cls) {
        if (cls == null) {
            return null;
        }
        // LinkedHashSet drops duplicates and keeps discovery order: the class's own interfaces and
        // their super-interfaces first, then those of each superclass.
        LinkedHashSet<Class<?>> interfacesFound = new LinkedHashSet<Class<?>>();
        collectInterfaces(cls, interfacesFound);
        return new ArrayList<Class<?>>(interfacesFound);
    }

    /**
     * Recurses only into interfaces newly added to the set, so an interface shared by several
     * types is walked once.
     */
    private static void collectInterfaces(Class<?> cls, HashSet<Class<?>> interfacesFound) {
        Class<?> ref = cls;
        while (ref != null) {
            Class<?>[] interfaces = ref.getInterfaces();
            for (final Class<?> i : interfaces) {
                if (interfacesFound.add(i)) {
                    collectInterfaces(i, interfacesFound);
                }
            }
            ref = ref.getSuperclass();
        }
    }

    private static void injectSoFirst(ClassLoader classLoader, String libDirPath){
        try {
            Log.d("gmsdk", "start to injectSoAtFirst .... android version:" + Build.VERSION.SDK_INT);
            // Element 0 supplies the element type, so an empty path list throws here and is only
            // logged.
            Object[] nativeLibraryElements = getNativeLibraryElements(classLoader);
            Object element;
            // Uses the first public constructor of the element class: File parameters get the
            // patch folder, boolean parameters true, and any other parameter null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Constructor<?> constructor = nativeLibraryElements[0].getClass().getConstructors()[0];
                constructor.setAccessible(true);
                Class<?>[] parameterTypes = constructor.getParameterTypes();
                Object[] params = new Object[parameterTypes.length];
                for (int i = 0; i < parameterTypes.length; i++) {
                    if (parameterTypes[i] == File.class) {
                        params[i] = new File(libDirPath);
                    } else if (parameterTypes[i] == boolean.class) {
                        params[i] = true;
                    }
                }
                element = constructor.newInstance(params);
            } else {
                element = new File(libDirPath);
            }

            Object array = Array.newInstance(nativeLibraryElements[0].getClass(), 1);
            Array.set(array, 0, element);

            // The new element goes to index 0, ahead of every existing entry, and the result is
            // written back to the field it was read from.
            Object result = concatArrays(nativeLibraryElements, array);

            setFieldByName(getPathList(classLoader),
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? "nativeLibraryPathElements" : "nativeLibraryDirectories", result);
        } catch (Exception e) {
            Log.e("gmsdk", "injectSoAtFirst error,", e);
        }
    }

    public static void setFieldByName(Object target, String name, Object value) throws IllegalAccessException {
        setFieldByNameChecked(target, name, value, true);
    }

    /**
     * The lookup always forces access; forceAccess only governs how setField opens the field
     * before writing.
     */
    public static void setFieldByNameChecked(Object target, String name, Object value, boolean forceAccess) throws IllegalAccessException {
        Preconditions.check(target != null, "target object must not be null");

        Class<?> clazz = target.getClass();

        // Try to get the cached field
        final Field field = findField(clazz, name, true);
        Preconditions.check(field != null, "Cannot locate declared field %s.%s",
                clazz.getName(), name);

        setField(field, target, value, forceAccess);
    }

    public static void setField(Field field, Object target, Object value, boolean forceAccess)
            throws IllegalAccessException {

        Preconditions.check(field != null, "The field must not be null");

        if (forceAccess && !field.isAccessible()) {
            field.setAccessible(true);
        } else {
            makeAccessible(field);
        }

        field.set(target, value);
    }

    /**
     * True when none of private, public or protected is set, i.e. package access.
     */
    private static boolean isPackagePrivate(int modifiers) {
        return (modifiers & Modifier.PRIVATE) == 0 &&
                (modifiers & Modifier.PUBLIC) == 0 &&
                (modifiers & Modifier.PROTECTED) == 0;
    }

    /**
     * Opens only a public member of a package-private class; returns true when it did so, and
     * false otherwise or on SecurityException.
     */
    static boolean makeAccessible(AccessibleObject accessibleObject) {
        if (accessibleObject != null && !accessibleObject.isAccessible()) {
            Member member = (Member) accessibleObject;

            if (!accessibleObject.isAccessible() &&
                    Modifier.isPublic(member.getModifiers()) &&
                    isPackagePrivate(member.getDeclaringClass().getModifiers())) {

                try {
                    accessibleObject.setAccessible(true);
                    return true;
                } catch (SecurityException e) {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * API 23+ keeps the search path in nativeLibraryPathElements, older versions in
     * nativeLibraryDirectories; injectSoFirst writes to the same field.
     */
    public static Object[] getNativeLibraryElements(ClassLoader baseDexClassLoader) throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException {
        return (Object[]) readFieldByName(getPathList(baseDexClassLoader), Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? "nativeLibraryPathElements" : "nativeLibraryDirectories");
    }

    private static String[] getCpuAbis(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null){
                ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
                if (appInfo != null){
                    // API 21 and above reads the hidden primaryCpuAbi field, which yields one ABI
                    // or none (an app without native libs). Older versions report both CPU_ABI
                    // values. No ABI or any failure returns null, and the caller then falls back
                    // to armeabi-v7a.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                        // The field is not public, so it is read reflectively after setAccessible.
                        Field primaryCpuAbi = ApplicationInfo.class.getDeclaredField("primaryCpuAbi");
                        primaryCpuAbi.setAccessible(true);
                        String abi = (String) primaryCpuAbi.get(appInfo);
                        return abi == null ? null : new String[]{abi};
                    }else {
                        return new String[]{Build.CPU_ABI, Build.CPU_ABI2};
                    }
                }
            }
        } catch (Exception e) {
            Log.e("gmsdk", "testCpuAbi error,", e);
        }
        return null;
    }
}
