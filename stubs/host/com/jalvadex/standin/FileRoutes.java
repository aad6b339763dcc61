// Stand-in for the cloud's file store: what the app uploads is kept in memory and served back at
// https://app.camhub.example/files/<n>?stored, the URL the upload reply gives (the app's face list cuts
// such URLs at their '?', so they carry a query as the cloud's signed URLs do).
package com.jalvadex.standin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FileRoutes {

    static final List<byte[]> files = new CopyOnWriteArrayList<>();

    static String store(byte[] file) {
        return store(file, "");
    }

    /** Stores the file under a name with this extension (".jpg"), as the cloud names its pictures. */
    static synchronized String store(byte[] file, String extension) {
        files.add(file);
        String path = "/files/" + files.size() + extension;
        CloudServer.route(path, request -> CloudServer.Reply.bytes("application/octet-stream", file));
        return "https://app.camhub.example" + path + "?stored";
    }
}
