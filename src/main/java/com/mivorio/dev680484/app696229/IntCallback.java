/*
 * One-method callback that receives a single int result.
 */
package com.mivorio.dev680484.app696229;

public interface IntCallback {
    void onResult(int value);
}
