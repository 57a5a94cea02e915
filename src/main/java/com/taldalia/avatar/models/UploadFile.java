/*
 * Serializable pair of a file path and its URL.
 */
package com.taldalia.avatar.models;

import java.io.Serializable;

public class UploadFile implements Serializable {
    public String path;
    public String url;
}
