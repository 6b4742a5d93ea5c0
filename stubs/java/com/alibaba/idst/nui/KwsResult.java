/* Stand-in for the Aliyun NUI speech SDK's KwsResult (com.alibaba.idst.nui), not served by any
 * registry here: the keyword-spotting result type, which the app only passes through. */
package com.alibaba.idst.nui;

/**
 * A keyword-spotting result.
 */
public class KwsResult {
}
