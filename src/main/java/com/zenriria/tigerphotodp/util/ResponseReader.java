package com.zenriria.tigerphotodp.util;

/**
 * Holds a server response and hands on its content without surrounding white space.
 */
public class ResponseReader {

    String response;

    public void setResponse(String response) {
        this.response = response;
    }

    public String getContent() {
        return response.trim();
    }
}
