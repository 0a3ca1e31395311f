// Stand-in for the browser SDK (not available): marks classes kept by name.
package com.baidu.browser.core;

public interface INoProGuard {
}
