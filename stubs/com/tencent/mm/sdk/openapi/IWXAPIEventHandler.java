// Stand-in for the old WeChat open SDK (not served by any registry): receives what WeChat sends back.
// WeChat is not installed here, so nothing is ever delivered to it.
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {
}
