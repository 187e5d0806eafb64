/*
 * Declares an empty utility class with no fields or methods.
 */
package com.ai.bss.software.utils;

public class DownloadHandler {
}
