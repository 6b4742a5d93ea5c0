/* Stand-in for the Aliyun NUI speech SDK's AsrResult (com.alibaba.idst.nui), not served by any
 * registry here: holds the recognition result JSON. */
package com.alibaba.idst.nui;

/**
 * A speech recognition result.
 */
public class AsrResult {

    /** JSON with a header and a payload whose "result" is the recognised text. */
    public String asrResult;
}
