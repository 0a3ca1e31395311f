/*
 * Lets a color source report whether it can supply colors at all.
 */
package com.baidu;

public interface ColorAvailability
{
    boolean isAvailable();
}
