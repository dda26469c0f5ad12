// Stand-in for com.krishna.fileloader.request.FileLoadRequest of the File-Loader library, which is not
// served here: one download, the URL and the file it is saved to.
package com.krishna.fileloader.request;

import java.io.File;

public class FileLoadRequest {

    private final String url;
    private final File file;

    public FileLoadRequest(String url, File file) {
        this.url = url;
        this.file = file;
    }

    public String getUrl() {
        return url;
    }

    public File getFile() {
        return file;
    }
}
