/*
 * Declares no methods or constants; the interface is empty.
 */
package com.selrivel.philipswelcomeeye.transchannelprotocol;

public interface TCIProtocolResponse {
}
