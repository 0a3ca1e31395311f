/*
 * Contract for reporting one item, identified by module, item name and numeric id.
 */
package com.baidu;

public interface Reporter {
    void report(String module, String itemName, int itemId);
}
