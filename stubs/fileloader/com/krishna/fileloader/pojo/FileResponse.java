// Stand-in for com.krishna.fileloader.pojo.FileResponse of the File-Loader library, which is not served
// here: the loaded file.
package com.krishna.fileloader.pojo;

public class FileResponse<T> {

    private final T body;

    public FileResponse(T body) {
        this.body = body;
    }

    public T getBody() {
        return body;
    }
}
