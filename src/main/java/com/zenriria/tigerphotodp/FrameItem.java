/*
 * Serializable holder for one downloadable frame: a name that becomes the saved file name, a path
 * that the downloader decodes, and an id.
 */
package com.zenriria.tigerphotodp;

import java.io.Serializable;

public class FrameItem implements Serializable{

    String name;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    String path;

    public void setId(String id) {
        this.id = id;
    }

    String id;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

}
