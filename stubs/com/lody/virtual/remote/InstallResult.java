// Stand-in for the virtualization engine's install result (com.lody.virtual).
package com.lody.virtual.remote;

public class InstallResult {
    public boolean isSuccess;
}
