/*
 * Read-only contract for a result's type, content and formatted content.
 */
package com.obmeren.bean;

public interface ScanResult {
    String getType();
    String getContent();
    String getFormatContent();
}
