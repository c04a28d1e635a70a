/*
 * Reduces a process path to a display name. It turns backslashes into slashes, keeps the text
 * after the last slash and drops everything from the last dot onward. Several system process names
 * are then mapped to WINDOWS_ID, and some helper processes are folded into one application name.
 */
package com.github.sytero.aott.desktop.client.core.report.util;

public final class ProcessConverterUtils {

    public static final String INACTIVE = "Inactive";

    public static final String WINDOWS_ID = "Windows";

    private ProcessConverterUtils() {
    }

    public static String convert(String process) {
        // A null process throws NullPointerException here.
        String convertedProcess = process.replace('\\', '/');

        String processWithExtension = convertedProcess.lastIndexOf('/') != -1 ? convertedProcess.substring(convertedProcess.lastIndexOf('/') + 1) : convertedProcess;
        // Example: "C:\Program Files\Notepad++\notepad++.exe" becomes "notepad++.exe" and then
        // "notepad++". Only the last dot counts, so "my.app.exe" gives "my.app".
        String processName = processWithExtension.lastIndexOf('.') != -1 ? processWithExtension.substring(0, processWithExtension.lastIndexOf('.')) : processWithExtension;

        // Matching is exact and case-sensitive, so "Explorer" is not mapped; any name not listed
        // is returned unchanged.
        switch (processName) {
            case "LockApp":
            case "explorer":
            case "ShellExperienceHost":
            case "ApplicationFrameHost":
            case "SearchUI":
            case "csrss":
            case "WerFault":
            case "rundll32":
            case "dwm":
                return WINDOWS_ID;
            case "notepad++":
            case "GUP":
                return "notepad++";
            case "NVIDIA GeForce Experience":
            case "nvcplui":
                return "NVIDIA GeForce Experience";
            default:
                return processName;
        }
    }
}
