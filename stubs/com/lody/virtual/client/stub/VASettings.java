// Stand-in for the virtualization engine's settings (com.lody.virtual).
package com.lody.virtual.client.stub;

public class VASettings {
    public static boolean ENABLE_IO_REDIRECT;
    public static boolean ENABLE_INNER_SHORTCUT;
}
