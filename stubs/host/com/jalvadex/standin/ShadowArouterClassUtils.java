// Stand-in for the Android runtime's dex scan that ARouter's ClassUtils does (a host part): under
// Robolectric there are no dex files, so the generated route classes are found on the class path.
package com.jalvadex.standin;

import android.content.Context;

import com.alibaba.android.arouter.utils.ClassUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.jar.JarEntry;

@Implements(ClassUtils.class)
public class ShadowArouterClassUtils {

    @Implementation
    public static Set<String> getFileNameByPackageName(Context context, String packageName) throws java.io.IOException {
        Set<String> classNames = new HashSet<>();
        String path = packageName.replace('.', '/');
        Enumeration<URL> roots = ShadowArouterClassUtils.class.getClassLoader().getResources(path);
        while (roots.hasMoreElements()) {
            URL root = roots.nextElement();
            if ("file".equals(root.getProtocol())) {
                File[] files = new File(root.getPath()).listFiles();
                for (File file : files == null ? new File[0] : files) {
                    if (file.getName().endsWith(".class")) {
                        classNames.add(packageName + "." + file.getName().replace(".class", ""));
                    }
                }
            } else if ("jar".equals(root.getProtocol())) {
                Enumeration<JarEntry> entries = ((JarURLConnection) root.openConnection()).getJarFile().entries();
                while (entries.hasMoreElements()) {
                    String name = entries.nextElement().getName();
                    // Only classes directly in the package count; ARouter's own scan takes any
                    // class name starting with the package name.
                    if (name.startsWith(path + "/") && name.endsWith(".class") && name.indexOf('/', path.length() + 1) < 0) {
                        classNames.add(name.replace('/', '.').replace(".class", ""));
                    }
                }
            }
        }
        return classNames;
    }
}
