// Stand-in for Tencent real-time speech recognition (com.tencent.aai), a cloud service that is not rebuilt here: a client-side failure.
package com.tencent.aai.exception;

public class ClientException extends Exception {
    public ClientException(String message) {
        super(message);
    }
}
