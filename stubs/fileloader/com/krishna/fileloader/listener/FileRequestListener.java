// Stand-in for com.krishna.fileloader.listener.FileRequestListener of the File-Loader library, which is
// not served here: told on the main thread of the loaded file or of the error.
package com.krishna.fileloader.listener;

import com.krishna.fileloader.pojo.FileResponse;
import com.krishna.fileloader.request.FileLoadRequest;

public interface FileRequestListener<T> {

    void onLoad(FileLoadRequest request, FileResponse<T> response);

    void onError(FileLoadRequest request, Throwable t);
}
